package org.altaren.android.buienalarm.util

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(ManifestProvidersTestRunner::class)
class PurchasesHelperTest {
    private val fetched = mutableListOf<Int>()
    private val listener = object : PurchasesHelperListener {
        override fun onPurchaseHandled(sku: String) {}
        override fun onPurchasesFetched(inappPurchases: List<Purchase>, subPurchases: List<Purchase>) {
            fetched.add(inappPurchases.size + subPurchases.size)
        }
        override fun onSkuDetailsFetched(skuDetails: MutableList<SkuDetails>?) {}
    }

    @After
    fun tearDown() {
        PurchasesHelper.getInstance().removeListener(listener)
        BillingClient.clearPurchases()
    }

    private fun initialize() {
        PurchasesHelper.getInstance().initialize(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unpaidUntilATestAddsAPurchaseThenPaidOnTheNextInitialize() {
        PurchasesHelper.getInstance().addListener(listener)
        initialize()
        assertEquals(0, fetched.last())
        assertFalse(PurchasesHelper.getInstance().getIsPremium())

        BillingClient.addPurchase(BillingClient.SkuType.SUBS,
            Purchase("""{"productIds":["remove_ads_yearly"],"purchaseToken":"t1","purchaseState":0}""", "sig"))
        // already connected: a screen created later still hears about the purchases
        initialize()
        assertEquals(1, fetched.last())
        assertTrue(PurchasesHelper.getInstance().getIsPremium())
    }
}
