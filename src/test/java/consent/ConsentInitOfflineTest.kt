/*
 * Covers SDK starts that cannot reach the SDK's hosts: a first start with no stored validation, a
 * start within seven days of a validated one, and a first start with an app id the server does not
 * know. offline starts the server, points the four host properties at a port nothing listens on,
 * and then calls freshSdk. Because freshSdk drops the SDK objects, the next start builds them
 * again from those properties.
 */
package consent

import android.content.Intent
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.altaren.android.buienalarm.activity.LaunchActivityTest
import org.altaren.android.buienalarm.activity.MainActivity
import org.altaren.android.buienalarm.util.PreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class ConsentInitOfflineTest {

    /** The stand-in server answers the app; the SDK's hosts can't be reached. */
    private fun offline() {
        StandInServer.start(0)
        listOf("consent.configUrl", "consent.vendorsUrl", "consent.geoUrl", "consent.dauUrl")
            .forEach { System.setProperty(it, "http://127.0.0.1:9/") }
        freshSdk()
    }

    @Test
    fun anOfflineFirstStartFailsToValidateWhileTheAppsScreensOpen() {
        offline()
        PreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).setIsFirstLaunch(false)
        // LaunchActivity routes to MainActivity, which starts the SDK.
        val main = Robolectric.buildActivity(MainActivity::class.java, LaunchActivityTest.launch(Intent())).setup().get()
        // The failure shows only in the log, so the test waits for that message and then checks
        // that the app's screen stays open.
        await { ShadowLog.getLogs().firstOrNull { it.msg == "Failed to validate. Provide valid appId!" } }
        assertFalse(main.isFinishing)
    }

    @Test
    fun anOfflineStartWithinSevenDaysOfAValidatedOneGoesOnWithTheStoredConfiguration() {
        StandInServer.start(0)
        freshSdk()
        assertTrue(startSdk())
        // Six days back: 6 × 86,400,000 ms = 518,400,000 ms, inside the seven days the test's name
        // gives.
        val validated = (System.currentTimeMillis() - 6 * 86_400_000L).toString()
        // Overwrites the stored validation time so the offline start finds a validation six days
        // old.
        LRPrivacyManagerHelper.preferencesStore!!.setAppIdTime(validated)
        // offline() also drops the SDK objects, so the second start builds them again and meets
        // only what was stored.
        offline()
        assertTrue(startSdk())
        // The server's configuration (version 2) stored at the validated start; the offline start stores no time.
        assertEquals(2, LRPrivacyManagerHelper.configurationRepository?.configuration?.configurationVersion)
        assertEquals(validated, LRPrivacyManagerHelper.preferencesStore!!.appIdTime)
    }

    @Test
    fun aFirstStartWithAnAppIdTheServerDoesNotKnowFailsToValidate() {
        StandInServer.start(0)
        freshSdk()
        // startSdk returns the completion's success, so false means a failed start; a start that
        // never completes fails instead on await's timeout.
        assertEquals(false, startSdk("UNKNOWN_APP_ID"))
    }
}
