// Stand-in for Google Play Billing (a billing service): the members this app calls. It answers OK and unpaid;
// only a test's own call to BillingClient.addPurchase adds a purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
