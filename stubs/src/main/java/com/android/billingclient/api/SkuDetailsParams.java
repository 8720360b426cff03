// Stand-in for Google Play Billing (a billing service): the members this app calls. It answers OK and unpaid;
// only a test's own call to BillingClient.addPurchase adds a purchase.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    private SkuDetailsParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        public Builder setSkusList(List<String> skus) { return this; }

        public Builder setType(String type) { return this; }

        public SkuDetailsParams build() { return new SkuDetailsParams(); }
    }
}
