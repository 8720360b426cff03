package consent

import callbacks.CompletionCallback
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.configuration.Configuration
import kotlinx.coroutines.runBlocking
import listeners.ConsentChangeCallback
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.ConsentCoreRoutes
import standin.StandInServer
import java.util.Calendar

@RunWith(ManifestProvidersTestRunner::class)
class ConsentInitTest {

    private fun <T> await(read: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            read()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun initializeAgainstTheServerStoresTheDataAndThePromptEndsWithConsent() {
        StandInServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        val events = mutableListOf<LREvent>()
        LRPrivacyManager.configure(
            LRPrivacyManagerConfig("YOUR_SELMEMEX_APP_ID", Configuration(app.assets.open("gdpr-mobile-selmemex.json").readBytes()))
        )
        LRPrivacyManager.setConsentCallback(object : ConsentChangeCallback {
            override fun eventFired(event: LREvent) { events.add(event) }
            override fun didReceiveError(error: Error) = Unit
        })
        LRPrivacyManager.setLanguageCode("nl")
        var ready: Boolean? = null
        LRPrivacyManager.initialize(app, CompletionCallback { success, _ -> ready = success })

        assertTrue(await { ready })
        await { if (LREvent.LOADED in events) true else null }
        // The server's configuration (version 2) replaced the fallback one (version 1).
        assertEquals(2, LRPrivacyManagerHelper.configurationRepository?.configuration?.configurationVersion)
        val stored = runBlocking { DatabaseManager(app).getStoredGvl() }!!
        assertEquals(setOf(1, 8, 25, 28), stored.vendorsList!!.map { it.id }.toSet())
        assertTrue(stored.purposesList!!.first { it.id == 1 }.languageMap!!.getValue("nl").name!!.startsWith("Informatie"))
        assertEquals(1, LRPrivacyManagerHelper.preferencesStore!!.gdprApplies)
        // First start: the wall is due and shown.
        assertTrue(LRPrivacyManagerHelper.shouldDisplayConsent())
        assertEquals(
            "com.selmemex.mobilesdk.ui.activity.ParentHomeScreen",
            await { shadowOf(app).peekNextStartedActivity() }.component!!.className
        )

        var saved: Boolean? = null
        LRPrivacyManagerHelper.giveConsentWithoutData(CompletionCallback { success, _ -> saved = success }, 0, EventOrigin.MANAGER)
        assertTrue(await { saved })
        assertTrue(LRPrivacyManager.getConsentData()!!.purposesAllowed!!.containsAll(listOf(1, 3, 4)))
        assertFalse(LRPrivacyManagerHelper.shouldDisplayConsent())

        // The daily-active ping is posted and remembered for today.
        runBlocking { LRPrivacyManagerHelper.sendAnalyticsEvents() }
        assertTrue(ConsentCoreRoutes.dailyActivePosts().isNotEmpty())
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_YEAR], LRPrivacyManagerHelper.preferencesStore!!.dailyActiveUsers)
        assertFalse(LRPrivacyManagerHelper.needsDailyRefresh())
    }
}
