package org.altaren.android.buienalarm.util;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Told by PurchasesHelper of handled purchases, fetched purchases (in-app first, then
 * subscriptions) and fetched subscription details.
 */
public interface PurchasesHelperListener {
    void onPurchaseHandled(String sku);

    void onPurchasesFetched(List<? extends Purchase> inAppPurchases, List<? extends Purchase> subscriptions);

    void onSkuDetailsFetched(List<SkuDetails> skuDetails);
}
