/*
 * Checks ConsentPromptPolicy.shouldPrompt against the bundled configuration asset, for consent of
 * various ages with and without a changed vendor list. consentedDaysAgo rewrites the preferences
 * to look like a save made that many days ago. Each case therefore starts from the same state,
 * apart from its age and its vendor-list flag.
 */
package consent

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.configuration.Configuration
import consent2.ConsentPreferences
import consentdata.ConsentDataFactory
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(ManifestProvidersTestRunner::class)
class ConsentPromptPolicyTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read from the app's assets for each test instance; its redisplay intervals decide the cases.
     */
    private val configuration = Configuration(app.assets.open("gdpr-mobile-selmemex.json").readBytes())
    /**
     * One day in milliseconds.
     */
    private val day = 86_400_000L

    /** Consent given the given number of days ago, with the flags the save leaves. */
    private fun consentedDaysAgo(days: Int, vendorListChanged: Boolean = false): ConsentPreferences {
        // Clears the default preferences first so the previous case's keys don't carry over; the
        // SDK's named preferences file is not cleared here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        val preferences = ConsentPreferences(
            PreferenceManager.getDefaultSharedPreferences(app),
            app.getSharedPreferences("com.selmemex.mobilesdk.preferences", Context.MODE_PRIVATE)
        )
        // For example, 31 days gives now − 2,678,400,000 ms.
        val time = System.currentTimeMillis() - days * day
        // The same time is passed as the TC data's first two values and as the last interaction
        // time, so the string and the interaction agree on the age.
        preferences.setTcString(ConsentDataFactory().encode(CoreTCStringData(
            time, time, 3, 1, 0, "EN", 112, 5, false, false, setOf(), setOf(1), setOf(), false, "NL", setOf(1), setOf(), setOf()
        )))
        preferences.setLastUserInteractionTime(time)
        preferences.setConsentAccept(true)
        // Records whether the vendor list changed since the consent, which picks the 30-day
        // interval over the yearly one.
        preferences.setGvlUpdated(vendorListChanged)
        return preferences
    }

    @Test
    fun promptIsDueWithoutConsentAndWhenTheIntervalForTheLastChangePassed() {
        val none = consentedDaysAgo(0)
        // No consent: the TC string key is removed from an otherwise fresh save, leaving the other
        // flags in place.
        none.removeKeys(setOf("IABTCF_TCString"))
        assertTrue(ConsentPromptPolicy.shouldPrompt(configuration, none))

        // Accepting holds for a year (redisplayAfter.accept), a changed vendor list for 30 days.
        assertFalse(ConsentPromptPolicy.shouldPrompt(configuration, consentedDaysAgo(31)))
        // 31 days is past 30 but within a year, so the prompt is due only when the vendor list
        // changed. 366 days is past the year, and 29 days with a change stays inside the 30.
        assertTrue(ConsentPromptPolicy.shouldPrompt(configuration, consentedDaysAgo(366)))
        assertTrue(ConsentPromptPolicy.shouldPrompt(configuration, consentedDaysAgo(31, vendorListChanged = true)))
        assertFalse(ConsentPromptPolicy.shouldPrompt(configuration, consentedDaysAgo(29, vendorListChanged = true)))
    }
}
