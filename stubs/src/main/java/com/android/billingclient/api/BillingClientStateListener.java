// Stand-in for Google Play Billing (a billing service): the members this app calls. It answers OK with no
// purchases (unpaid); only a test's own call to addPurchase gives it one.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
