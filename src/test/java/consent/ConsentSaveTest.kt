/*
 * Runs accept-all, reject-all and a partial choice through LRPrivacyManagerHelper after the app's
 * own start. For each it checks the TC string and IAB keys in the default preferences, the SDK's
 * allowed purposes, the app's targeting parameters and the audit log post. choose wraps each
 * action: it waits for the completion and a new audit log, then decodes the stored TC string and
 * checks that the IAB bit-string keys agree with it. The three choices run in order in one test,
 * so each overwrites what the one before stored.
 */
package consent

import androidx.preference.PreferenceManager
import callbacks.CompletionCallback
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import consentdata.ConsentRequestFactory
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.altaren.android.buienalarm.util.ConsentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import standin.ConsentSaveRoutes
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class ConsentSaveTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    private fun choose(action: (CompletionCallback) -> Unit): Set<Int> {
        // Counted before the action so the wait below is satisfied only by a log posted by this
        // choice.
        val logs = ConsentSaveRoutes.auditLogs().size
        var saved: Boolean? = null
        action(CompletionCallback { success, _ -> saved = success })
        // A false success fails here at once; no answer at all fails on await's timeout.
        assertTrue(await { saved })
        // Each choice posts its audit log.
        await { if (ConsentSaveRoutes.auditLogs().size > logs) true else null }
        // Decodes the stored TC string; the three checks then hold the IAB keys to the same sets.
        val tcFields = ConsentRequestFactory().parse(prefs.getString("IABTCF_TCString", null)!!)!!.tcFields
        assertEquals(tcFields.vendorConsents, bits("IABTCF_VendorConsents"))
        assertEquals(tcFields.specialFeatureOptIns, bits("IABTCF_SpecialFeaturesOptIns"))
        assertEquals(tcFields.purposeConsents, bits("IABTCF_PurposeConsents"))
        return tcFields.purposeConsents
    }

    /**
     * Gives the 1-based positions of the '1' characters: "0101" gives {2, 4}.
     */
    private fun bits(key: String) = prefs.getString(key, null)!!.withIndex().filter { it.value == '1' }.map { it.index + 1 }.toSet()

    private fun allowedPurposes() = LRPrivacyManager.getConsentData()!!.purposesAllowed

    private fun targeting(key: String) = ConsentHelper.getSharedInstance().targetingParameters[key]

    @Test
    fun acceptDenyAndSaveWriteTheTcStringTheIabKeysAndTheAuditLog() {
        StandInServer.start(0)
        freshSdk()
        // The app's own start of the SDK.
        ConsentHelper.getSharedInstance().initializePrivacyConsent(app)
        // Waits until the SDK reports LOADED, so the current vendor list read next exists.
        await { if (LRPrivacyManagerHelper.getSdkStatus() == "LOADED") true else null }
        // Every purpose of the current vendor list, which accept-all must consent to.
        val purposes = LRPrivacyManagerHelper.vendorListRepository!!.currentVendorList!!.purposesList!!.map { it.id }.toSet()

        assertEquals(purposes, choose { LRPrivacyManagerHelper.giveConsentWithoutData(it, 0, EventOrigin.MANAGER) })
        assertEquals(purposes, allowedPurposes())
        assertEquals("full", targeting("TCFconsent"))
        assertEquals("Yes", targeting("TCFPAads"))
        assertEquals(3, prefs.getInt("IABTCF_CmpSdkID", -1))
        assertEquals(1, prefs.getInt("IABTCF_gdprApplies", -1))
        assertEquals("NL", prefs.getString("IABTCF_PublisherCC", null))
        assertEquals("true", prefs.getString("LR_consent_accept", null))
        // No vendor of the list is an ATP vendor.
        assertEquals("1~", prefs.getString("IABTCF_AddtlConsent", null))

        // Reject-all clears every purpose consent and sets the deny flag.
        assertEquals(emptySet<Int>(), choose { LRPrivacyManagerHelper.revokeAll(it, 0, EventOrigin.MANAGER) })
        assertEquals(emptySet<Int>(), allowedPurposes())
        assertEquals("no consent", targeting("TCFconsent"))
        assertEquals("true", prefs.getString("LR_consent_deny", null))
        // The interaction time is stored as a string of milliseconds, hence the parse.
        assertTrue(prefs.getString("LR_last_user_interaction_time", null)!!.toLong() > 0)

        // Only purposes 1 and 3 and vendor 8 come back in the assertions below, which makes the
        // consent partial rather than full.
        val chosen = ConsentData(mutableSetOf(2), mutableSetOf(1, 3), mutableSetOf(), mutableSetOf(8), mutableSetOf(), null)
        assertEquals(setOf(1, 3), choose { LRPrivacyManagerHelper.giveConsent(it, chosen, 1, EventOrigin.MANAGER) })
        assertEquals(setOf(1, 3), allowedPurposes())
        assertEquals("partial", targeting("TCFconsent"))
        assertEquals("Yes", targeting("TCFNPAads"))
        assertEquals(setOf(8), bits("IABTCF_VendorConsents"))
    }
}
