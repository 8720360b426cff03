/*
 * Callbacks reporting a handled purchase by sku, fetched in-app and subscription purchase lists,
 * and fetched SkuDetails, which may be null.
 */
package org.altaren.android.buienalarm.util

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

interface PurchasesHelperListener {
    fun onPurchaseHandled(sku: String)

    fun onPurchasesFetched(inappPurchases: List<@JvmWildcard Purchase>, subPurchases: List<@JvmWildcard Purchase>)

    fun onSkuDetailsFetched(skuDetails: MutableList<SkuDetails>?)
}
