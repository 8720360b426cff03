// Stand-in for Google Play Billing (a billing service): the members this app calls. It answers OK with no
// purchases (unpaid); only a test's own call to addPurchase gives it one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    private static final List<Purchase> inappPurchases = new ArrayList<>();
    private static final List<Purchase> subsPurchases = new ArrayList<>();

    /** Only a test calls this: the store then holds the purchase for every client. */
    public static synchronized void addPurchase(String skuType, Purchase purchase) {
        (SkuType.SUBS.equals(skuType) ? subsPurchases : inappPurchases).add(purchase);
    }

    /** Only a test calls this: the store is empty again. */
    public static synchronized void clearPurchases() {
        inappPurchases.clear();
        subsPurchases.clear();
    }

    private static synchronized List<Purchase> purchases(String skuType) {
        return new ArrayList<>(SkuType.SUBS.equals(skuType) ? subsPurchases : SkuType.INAPP.equals(skuType) ? inappPurchases : new ArrayList<>());
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> result = purchases(skuType);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), result));
    }

    /** The store here sells nothing, so no product is known. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase p : purchases(SkuType.INAPP)) if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
        for (Purchase p : purchases(SkuType.SUBS)) if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    /** No purchase screen here: the flow is refused and nothing is bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
        if (listener != null) main.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }
}
