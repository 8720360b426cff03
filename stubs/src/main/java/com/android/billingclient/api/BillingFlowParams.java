// Stand-in for Google Play Billing (a billing service): the members this app calls. It answers OK and unpaid;
// only a test's own call to BillingClient.addPurchase adds a purchase.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private BillingFlowParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) { return this; }

        public BillingFlowParams build() { return new BillingFlowParams(); }
    }
}
