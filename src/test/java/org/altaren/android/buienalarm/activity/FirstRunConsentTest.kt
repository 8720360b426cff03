/*
 * Follows the first run's consent step from start to finish. The test jumps the pager to page 5,
 * taps positive, and opens the started intent as a ParentHomeScreen. There it taps accept-all and
 * confirms in the dialog, then checks that the SDK now holds a non-empty TC string with purpose 1
 * allowed. After that the first run must resume on page 6, and the registered Listener must have
 * counted exactly two TcfFrameworkLoadedEvents.
 */
package org.altaren.android.buienalarm.activity

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import consent.await
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.altaren.android.buienalarm.R
import org.altaren.android.buienalarm.event.TcfFrameworkLoadedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class FirstRunConsentTest {

    /**
     * Registered with the default EventBus, so each TcfFrameworkLoadedEvent posted during the test
     * increments `loaded`.
     */
    class Listener {
        var loaded = 0

        @Subscribe
        fun onLoaded(event: TcfFrameworkLoadedEvent) {
            loaded++
        }
    }

    @Test
    fun theConsentPageOpensTheWallAndAcceptAllStoresTheChoice() {
        StandInServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        val listener = Listener()
        EventBus.getDefault().register(listener)
        val firstRun = Robolectric.buildActivity(FirstRunActivity::class.java).setup()
        val pager = firstRun.get().findViewById<ViewPager>(R.id.container)!!
        // Jumps straight to page 5 instead of tapping through the earlier pages.
        pager.currentItem = 5
        ShadowLooper.idleMainLooper()
        firstRun.get().findViewById<View>(R.id.button_positive)!!.performClick()

        // The positive tap on this page starts an activity; `await` waits until the application
        // records it.
        val intent: Intent = await { shadowOf(app).nextStartedActivity }
        assertEquals(ParentHomeScreen::class.java.name, intent.component!!.className)
        // Paused because the wall now covers it; it is resumed only after the choice has been
        // made.
        firstRun.pause()
        val wall = Robolectric.buildActivity(ParentHomeScreen::class.java, intent).setup().get()
        // Waits until the accept-all view exists and is shown before tapping it.
        await { wall.findViewById<View>(com.selmemex.mobilesdk.R.id.pmSecondTv)?.takeIf { it.isShown } }.performClick()
        ShadowLooper.idleMainLooper()
        // Accept-all opens a confirmation dialog, and its positive view stores the choice.
        await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
            .findViewById<View>(com.selmemex.mobilesdk.R.id.pmDialogPositiveTv)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(wall.isFinishing)
        // Purpose 1 must be among the allowed purposes once the SDK's consent data is no longer
        // empty.
        assertTrue(await { LRPrivacyManager.getConsentData()?.purposesAllowed?.takeIf { it.isNotEmpty() } }.contains(1))
        assertTrue(LRPrivacyManager.getTcString()!!.isNotEmpty())

        // Back on the first run, the consent page hands on to the last one.
        firstRun.resume()
        assertEquals(6, pager.currentItem)
        // One ready event at the start and one for the choice.
        await { listener.loaded.takeIf { it >= 2 } }
        // After the count reaches two, ten rounds of sleeping and idling give a third event time
        // to arrive, so the exact check below would catch it.
        repeat(10) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertEquals(2, listener.loaded)
    }
}
