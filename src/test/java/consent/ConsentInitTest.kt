/*
 * Follows the app's own first start of the SDK against StandInServer. It checks the loaded event,
 * the stored configuration and vendor list, the launch of the consent wall, the giving of consent,
 * and the daily-active ping. Listener collects TcfFrameworkLoadedEvent posts from the default
 * EventBus and is registered before the start, so none is missed. Each step builds on the one
 * before, so the assertions follow the order of the flow.
 */
package consent

import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.database.DatabaseManager
import kotlinx.coroutines.runBlocking
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.altaren.android.buienalarm.event.TcfFrameworkLoadedEvent
import org.altaren.android.buienalarm.util.ConsentHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ConsentCoreRoutes
import standin.StandInServer
import java.util.Calendar
import java.util.Locale

@RunWith(ManifestProvidersTestRunner::class)
class ConsentInitTest {

    class Listener {
        val loaded = mutableListOf<TcfFrameworkLoadedEvent>()

        @Subscribe
        fun onLoaded(event: TcfFrameworkLoadedEvent) {
            loaded.add(event)
        }
    }

    @Test
    fun appStartInitializesAgainstTheServerStoresTheDataAndThePromptEndsWithConsent() {
        StandInServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        // The Dutch locale is set before the start; the stored vendor list is later checked for a
        // Dutch name of purpose 1.
        Locale.setDefault(Locale("nl", "NL"))
        val listener = Listener()
        EventBus.getDefault().register(listener)
        // The app's own start of the SDK.
        ConsentHelper.getSharedInstance().initializePrivacyConsent(app)

        // Blocks until the first loaded event arrives, which the checks below depend on.
        await { listener.loaded.firstOrNull() }
        // The server's configuration (version 2) replaced the fallback one (version 1).
        assertEquals(2, LRPrivacyManagerHelper.configurationRepository?.configuration?.configurationVersion)
        // Reads back the vendor list the start stored: exactly four vendor ids, and purpose names
        // per language.
        val stored = runBlocking { DatabaseManager(app).getStoredGvl() }!!
        assertEquals(setOf(1, 8, 25, 28), stored.vendorsList!!.map { it.id }.toSet())
        assertTrue(stored.purposesList!!.first { it.id == 1 }.languageMap!!.getValue("nl").name!!.startsWith("Informatie"))
        assertEquals(1, LRPrivacyManagerHelper.preferencesStore!!.gdprApplies)
        // First start: the wall is due and shown.
        assertTrue(LRPrivacyManagerHelper.shouldDisplayConsent())
        // The SDK starts the wall's activity itself, so the test waits for Robolectric to record
        // the start.
        assertEquals(
            "com.selmemex.mobilesdk.ui.activity.ParentHomeScreen",
            await { shadowOf(app).peekNextStartedActivity() }.component!!.className
        )

        giveConsent()
        assertTrue(LRPrivacyManager.getConsentData()!!.purposesAllowed!!.containsAll(listOf(1, 3, 4)))
        // Once consent is saved, the wall is no longer due.
        assertFalse(LRPrivacyManagerHelper.shouldDisplayConsent())

        // The daily-active ping is posted and remembered for today.
        runBlocking { LRPrivacyManagerHelper.sendAnalyticsEvents() }
        assertTrue(ConsentCoreRoutes.dailyActivePosts().isNotEmpty())
        // The stored value is today's day of the year, after which needsDailyRefresh reports
        // nothing due.
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_YEAR], LRPrivacyManagerHelper.preferencesStore!!.dailyActiveUsers)
        assertFalse(LRPrivacyManagerHelper.needsDailyRefresh())
    }
}
