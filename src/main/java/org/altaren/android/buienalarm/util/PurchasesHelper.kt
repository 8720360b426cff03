/*
 * Wraps one shared Play Billing client that tracks the user's in-app and subscription purchases
 * and reports them to registered listeners. initialize builds the client once and connects. After
 * setup it fetches subscription SKU details and then purchases of both types. Every purchase found
 * or pushed by the library goes through handlePurchase, which acknowledges it if needed and
 * reports each of its skus. getIsPremium must only be called after a purchase query callback has
 * run.
 */
package org.altaren.android.buienalarm.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType.INAPP
import com.android.billingclient.api.BillingClient.SkuType.SUBS
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.AppLog
import org.altaren.android.buienalarm.billingmodule.billing.BillingConstants

class PurchasesHelper : PurchasesUpdatedListener {
    private lateinit var billingClient: BillingClient
    /**
     * Stays null until the first query callback for that type returns a list; the subscription
     * list below works the same way.
     */
    var inappPurchases: List<Purchase>? = null
    var subPurchases: List<Purchase>? = null
    var hasLegacySubscription = false
    var purchasesLoaded = false
    var isPremium = true

    /**
     * Throws until a query callback sets purchasesLoaded, then answers from the lists: no in-app
     * purchases and one subscription gives true, and two empty lists give false.
     */
    fun getIsPremium(): Boolean {
        if (!purchasesLoaded)
            throw IllegalStateException("Purchases not yet loaded: status unclear")

        val purchasesDebug = "Purchases: $subPurchases)"
        println(purchasesDebug)

        if (inappPurchases?.isNotEmpty() == true)
            return true

        if (subPurchases?.isNotEmpty() == true)
            return true

        return false
    }

    var purchasesHelperListeners = mutableListOf<PurchasesHelperListener>()

    fun addListener(purchasesHelperListener: PurchasesHelperListener) {
        purchasesHelperListeners.add(purchasesHelperListener)
    }

    companion object {
        /**
         * Volatile so the unlocked first check sees an instance published by another thread; the
         * second check inside the lock stops two threads each creating one.
         */
        @Volatile
        private lateinit var instance: PurchasesHelper

        @JvmStatic
        fun getInstance(): PurchasesHelper {
            if (::instance.isInitialized)
                return instance

            synchronized(this) {
                if (::instance.isInitialized)
                    return instance

                instance = PurchasesHelper()
                return instance
            }
        }
    }

    /**
     * Pending or unknown purchases return here without being acknowledged or reported.
     * Acknowledgement is sent with an empty callback, so listeners hear of each sku without
     * waiting for its result.
     */
    suspend fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
            withContext(Dispatchers.IO) {
                billingClient.acknowledgePurchase(params.build()) { }
            }
        }
        for (sku in purchase.skus) {
            purchasesHelperListeners.forEach { it.onPurchaseHandled(sku) }
        }
    }

    fun initialize(context: Context) {
        // The client is built on the first call only, so later calls keep the first context; every
        // call still runs the connection step.
        if (!::billingClient.isInitialized) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
        }

        initializeBillingServiceConnection()
    }

    fun initializeBillingServiceConnection() {
        if (billingClient.isReady) {
            // Already connected: answer listeners added since with the purchases again
            runBlocking { queryPurchases() }
            return
        }

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Both queries run whatever the response code; only success is logged. runBlocking
                // holds the callback thread until both query calls have returned.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppLog.log("Billing connection succeeded")
                }

                runBlocking {
                    withContext(Dispatchers.IO) {
                        querySkuDetails()
                        queryPurchases()
                    }
                }
            }
            override fun onBillingServiceDisconnected() {
                // Reconnects after reconnectDelay on the main looper.
                retryBillingServiceConnection()
            }
        })
    }

    /**
     * Two seconds, so 2000 milliseconds.
     */
    val reconnectDelay = TimeUnit.SECONDS.toMillis(2)
    fun retryBillingServiceConnection() {
        Handler(Looper.getMainLooper()).postDelayed({ initializeBillingServiceConnection() }, reconnectDelay)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Results with a non-OK code or a null list are ignored; each purchase is handled in turn
        // while the callback thread blocks.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            purchases.forEach { purchase ->
                runBlocking {
                    withContext(Dispatchers.IO) {
                        handlePurchase(purchase)
                    }
                }
            }
        }
    }

    /**
     * Both calls only start async queries; the lists and listener calls come later through their
     * callbacks.
     */
    suspend fun queryPurchases() {
        queryPurchases(INAPP)
        queryPurchases(SUBS)
    }

    suspend fun queryPurchases(type: String) {
        billingClient.queryPurchasesAsync(type) { billingResult, purchasesList ->
            if (type == INAPP) {
                // Stored even when null, which keeps listeners from being told until a later query
                // returns a list.
                inappPurchases = purchasesList
            } else if (type == SUBS) {
                subPurchases = purchasesList
            }

            purchasesList?.let { purchases ->
                if (purchases.isEmpty()) {
                    // An empty list of either type clears isPremium, and this code never sets it
                    // back to true. Any in-app purchase sets hasLegacySubscription.
                    isPremium = false
                } else if (type == INAPP) {
                    hasLegacySubscription = true
                }

                for (purchase in purchases) {
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            handlePurchase(purchase)
                        }
                    }
                    AppLog.log("Purchase: %s", purchase.toString())
                }
            }

            // Set by the first callback of either type, so getIsPremium can answer before the
            // other type's list has arrived.
            purchasesLoaded = true

            purchasesHelperListeners.forEach {
                val inAppTemp = inappPurchases
                val subTemp = subPurchases
                // A callback that arrives while the other list is still null notifies no listener;
                // the second callback reports both lists.
                if (inAppTemp != null && subTemp != null) {
                    it.onPurchasesFetched(inAppTemp, subTemp)
                }
            }
        }
    }

    fun querySkuDetails() {
        // Only subscription skus are looked up, so in-app products never reach
        // onSkuDetailsFetched.
        val skuList = BillingConstants.getSkuList(SUBS)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(SUBS)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            purchasesHelperListeners.forEach { it.onSkuDetailsFetched(skuDetailsList) }
        }
    }

    fun removeListener(purchasesHelperListener: PurchasesHelperListener) {
        purchasesHelperListeners.remove(purchasesHelperListener)
    }

    /**
     * Needs initialize to have run; skuDetails usually comes from onSkuDetailsFetched, and the
     * outcome arrives through onPurchasesUpdated.
     */
    fun startFlow(activity: Activity, skuDetails: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()

        billingClient.launchBillingFlow(activity, flowParams)
    }
}
