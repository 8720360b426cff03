package consent

import callbacks.CompletionCallback
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.model.configuration.Configuration
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Tests share one process: drops the SDK objects an earlier test built, so the next start builds
 * them again from the current settings, as a fresh install does.
 */
internal fun freshSdk() = with(LRPrivacyManagerHelper) {
    configurationRepository = null
    vendorListRepository = null
    vendorService = null
    preferencesStore = null
    consentManager = null
    secondaryConsentManager = null
    plSyncHelper = null
    apiKey = null
}

/** Runs the main looper while the SDK's threads work, until [read] gives a value. */
internal fun <T> await(read: () -> T?): T {
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        read()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** Configures the SDK as the app does, with its fallback configuration, and initializes it against the server. */
internal fun initializeSdk() {
    val app = RuntimeEnvironment.getApplication()
    LRPrivacyManager.configure(
        LRPrivacyManagerConfig("YOUR_SELMEMEX_APP_ID", Configuration(app.assets.open("gdpr-mobile-selmemex.json").readBytes()))
    )
    var ready: Boolean? = null
    LRPrivacyManager.initialize(app, CompletionCallback { success, _ -> ready = success })
    assertTrue(await { ready })
}
