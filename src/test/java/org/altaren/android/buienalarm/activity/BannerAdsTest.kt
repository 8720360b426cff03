/*
 * Checks that MainActivity's bottom banner loads only once both the `TcfFrameworkLoadedEvent` on
 * the default EventBus and the purchase state have arrived, in either order. It also checks that a
 * remove-ads subscription keeps the banners off altogether. `bottomBanner` finds the banner
 * fragment and `shown` decides whether a real ad view is on screen. `tearDown` resets the static
 * BillingClient purchases and the global MPBannerOptions flag, which otherwise carry over from one
 * test to the next.
 */
package org.altaren.android.buienalarm.activity

import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.jaldavia.android.mpbannerview.MPBannerFragment
import com.jaldavia.android.mpbannerview.MPBannerOptions
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.altaren.android.buienalarm.idleUntil
import org.altaren.android.buienalarm.R
import org.altaren.android.buienalarm.event.TcfFrameworkLoadedEvent
import org.altaren.android.buienalarm.util.PurchasesHelper
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class BannerAdsTest {
    /**
     * Kept so that `tearDown` can destroy the activity; it stays null if a test fails before
     * building one.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        StandInServer.start(0)
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        BillingClient.clearPurchases()
        // `aPurchaseHidesTheBanners` leaves `MPBannerOptions.enabled` false, and this turns
        // banners back on for the next test.
        MPBannerOptions.enableBanners()
    }

    /**
     * The cast throws if the fragment at `banner_fragment` is not an MPBannerFragment.
     */
    private fun bottomBanner(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.banner_fragment) as MPBannerFragment

    /**
     * Counts as shown only when the view is visible and its first child is an AdManagerAdView, so
     * a visible but empty container does not pass.
     */
    private fun shown(banner: MPBannerFragment) =
        banner.view?.visibility == View.VISIBLE && (banner.view as android.view.ViewGroup).getChildAt(0) is AdManagerAdView

    @Test
    fun theBannerLoadsOnceConsentAndPurchasesHaveArrivedInEitherOrder() {
        // purchases first: they arrive while the activity is created
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        val banner = bottomBanner(activity)
        // Purchases were already delivered during `setup()`, so this consent event is the last
        // thing missing.
        EventBus.getDefault().post(TcfFrameworkLoadedEvent())
        idleUntil { shown(banner) }
        assertTrue(shown(banner))
        // The targeting map exists only after a load, and it must hold a server key and the
        // consent key together.
        val targeting = banner.options!!.targetingParameters!!
        // the server's ad targeting joined with the consent's
        assertNotNull(targeting["daypart"])
        assertNotNull(targeting["TCFconsent"])

        // consent first, then purchases
        banner.removeFragment()
        // After the banner is removed, consent arrives again without any new purchase answer.
        EventBus.getDefault().post(TcfFrameworkLoadedEvent())
        // A single idle with no waiting is enough, since nothing should load until purchases come
        // back.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shown(banner))
        // Initializing the purchases helper again delivers the purchase state, the second input
        // the banner waits for.
        PurchasesHelper.getInstance().initialize(activity)
        idleUntil { shown(banner) }
        assertTrue(shown(banner))
    }

    @Test
    fun aPurchaseHidesTheBanners() {
        // Added before the activity is built, so the subscription is already in the purchase
        // answer when the activity starts.
        BillingClient.addPurchase(BillingClient.SkuType.SUBS,
            Purchase("""{"productIds":["remove_ads_yearly"],"purchaseToken":"t1","purchaseState":0}""", "sig"))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        EventBus.getDefault().post(TcfFrameworkLoadedEvent())
        shadowOf(Looper.getMainLooper()).idle()
        val banner = bottomBanner(activity)
        assertFalse(shown(banner))
        // Null options show the banner was never set up to load.
        assertNull(banner.options)
        assertFalse(MPBannerOptions.enabled)
    }
}
