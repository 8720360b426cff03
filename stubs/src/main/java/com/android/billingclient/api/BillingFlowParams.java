// Stand-in for Google Play Billing (a billing service): the members this app calls. It answers OK with no
// purchases (unpaid); only a test's own call to addPurchase gives it one.
package com.android.billingclient.api;

public final class BillingFlowParams {
    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) { this.skuDetails = skuDetails; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) { this.skuDetails = skuDetails; return this; }

        public BillingFlowParams build() { return new BillingFlowParams(skuDetails); }
    }
}
