package consent

import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class ConsentInitOfflineTest {

    /** A first start of the SDK for [appId]: the completion's success. */
    private fun firstStart(appId: String): Boolean {
        freshSdk()
        return startSdk(appId)
    }

    @Test
    fun withTheServerDownTheFallbackConfigurationAndVendorListAreUsed() {
        listOf("consent.configUrl", "consent.vendorsUrl", "consent.geoUrl", "consent.dauUrl")
            .forEach { System.setProperty(it, "http://127.0.0.1:9/") }
        // The very first start: no app id time and no stored configuration yet.
        assertEquals(true, firstStart("YOUR_SELMEMEX_APP_ID"))
        assertEquals(1, LRPrivacyManagerHelper.configurationRepository?.configuration?.configurationVersion)
        assertEquals(4, LRPrivacyManagerHelper.vendorListRepository?.currentVendorList?.vendorsList?.size)
        // Without the country the SDK takes GDPR as applying.
        assertEquals(1, LRPrivacyManagerHelper.preferencesStore!!.gdprApplies)
        assertTrue(LRPrivacyManagerHelper.shouldDisplayConsent())
    }

    @Test
    fun aFirstStartWithAnAppIdTheServerDoesNotKnowFailsToValidate() {
        StandInServer.start(0)
        assertEquals(false, firstStart("UNKNOWN_APP_ID"))
    }
}
