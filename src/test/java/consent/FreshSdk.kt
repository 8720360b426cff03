package consent

import callbacks.CompletionCallback
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.model.EventOrigin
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
    consentCallback = null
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

/** Configures the SDK as the app does for [appId], with its fallback configuration, and initializes it: the completion's success. */
internal fun startSdk(appId: String = "YOUR_SELMEMEX_APP_ID"): Boolean {
    val app = RuntimeEnvironment.getApplication()
    LRPrivacyManager.configure(
        LRPrivacyManagerConfig(appId, Configuration(app.assets.open("gdpr-mobile-selmemex.json").readBytes()))
    )
    var ready: Boolean? = null
    LRPrivacyManager.initialize(app, CompletionCallback { success, _ -> ready = success })
    return await { ready }
}

/** Initializes the SDK against the server; it must succeed. */
internal fun initializeSdk() = assertTrue(startSdk())

/** Gives consent as the manager screen's accept does; it must be saved. */
internal fun giveConsent() {
    var saved: Boolean? = null
    LRPrivacyManagerHelper.giveConsentWithoutData(CompletionCallback { success, _ -> saved = success }, 0, EventOrigin.MANAGER)
    assertTrue(await { saved })
}
