package consent

import androidx.preference.PreferenceManager
import app.consent.util.CmpDefaults
import callbacks.CompletionCallback
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.model.configuration.Configuration
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(ManifestProvidersTestRunner::class)
class ConsentInitOfflineTest {

    @Test
    fun withTheServerDownTheFallbackConfigurationAndVendorListAreUsed() {
        listOf("consent.configUrl", "consent.vendorsUrl", "consent.geoUrl", "consent.dauUrl")
            .forEach { System.setProperty(it, "http://127.0.0.1:9/") }
        val app = RuntimeEnvironment.getApplication()
        // An earlier start reached the server yesterday.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(CmpDefaults.TcfPublisherKey.APP_ID_TIME.key, (System.currentTimeMillis() - 86_400_000).toString())
            .commit()
        LRPrivacyManager.configure(
            LRPrivacyManagerConfig("YOUR_SELMEMEX_APP_ID", Configuration(app.assets.open("gdpr-mobile-selmemex.json").readBytes()))
        )
        var ready: Boolean? = null
        LRPrivacyManager.initialize(app, CompletionCallback { success, _ -> ready = success })
        val end = System.currentTimeMillis() + 30_000
        while (ready == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }

        assertEquals(true, ready)
        assertEquals(1, LRPrivacyManagerHelper.configurationRepository?.configuration?.configurationVersion)
        assertEquals(4, LRPrivacyManagerHelper.vendorListRepository?.currentVendorList?.vendorsList?.size)
        // Without the country the SDK takes GDPR as applying.
        assertEquals(1, LRPrivacyManagerHelper.preferencesStore!!.gdprApplies)
        assertTrue(LRPrivacyManagerHelper.shouldDisplayConsent())
    }
}
