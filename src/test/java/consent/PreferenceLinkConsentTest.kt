/*
 * Checks that consent given under a preference-link identifying value comes back on a fresh
 * install that uses the same value. install wipes the default preferences and the SDK objects,
 * configures the SDK with an LRPreferenceLinkConfig, and records every event the consent callback
 * fires into events. It then waits for initialize to succeed. events lives for the whole test
 * instance, so syncs counts events across both installs and the test compares counts, not absolute
 * numbers.
 */
package consent

import androidx.preference.PreferenceManager
import callbacks.CompletionCallback
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig
import listeners.ConsentChangeCallback
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class PreferenceLinkConsentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val events = mutableListOf<LREvent>()

    /** A start of a fresh install whose user is known by the given value. */
    private fun install(identifyingValue: String) {
        // Clearing removes any stored TC string and IAB keys, so what is found afterwards came
        // back through the start.
        prefs.edit().clear().commit()
        freshSdk()
        LRPrivacyManager.configure(
            LRPrivacyManagerConfig(
                "PREFERENCE_LINK_APP",
                Configuration(app.assets.open("gdpr-mobile-selmemex.json").readBytes()),
                LRPreferenceLinkConfig(identifyingValue)
            )
        )
        // Set before initialize so events fired during the start are recorded.
        LRPrivacyManager.setConsentCallback(object : ConsentChangeCallback {
            override fun eventFired(event: LREvent) { events.add(event) }
            override fun didReceiveError(error: Error) = Unit
        })
        var ready: Boolean? = null
        LRPrivacyManager.initialize(app, CompletionCallback { success, _ -> ready = success })
        assertTrue(await { ready })
    }

    private fun syncs() = events.count { it == LREvent.SYNCED_WITH_PREFERENCE_LINK }

    @Test
    fun aChoiceIsFoundByAFreshInstallWithTheSameIdentifyingValue() {
        StandInServer.start(0)
        install("someone@example.org")
        // The first install has no stored choice.
        assertNull(prefs.getString("IABTCF_TCString", null))
        // Counted before consent is given, so the wait below needs a sync event fired after it.
        val before = syncs()
        giveConsent()
        // The choice goes to the server.
        await { if (syncs() > before) true else null }
        val chosen = prefs.getString("IABTCF_TCString", null)!!
        val purposes = prefs.getString("IABTCF_PurposeConsents", null)

        // The second install starts from cleared preferences, yet ends with the same TC string and
        // purpose keys that the first one saved.
        install("someone@example.org")
        assertEquals(chosen, prefs.getString("IABTCF_TCString", null))
        assertEquals(purposes, prefs.getString("IABTCF_PurposeConsents", null))
    }
}
