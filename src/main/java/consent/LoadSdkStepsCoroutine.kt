/*
 * Runs the SDK load sequence. It fetches the vendor list and the configuration in parallel, stores
 * defaults taken from the configuration, may start the preference-link SDK and sets logging. It
 * then saves either the fetched vendor list or a fallback list, settles the preference-link
 * identifying value, may wait for preference-link sync and recreates storage. Jobs launched here
 * are children of the caller's scope, so a caller waiting on that scope also waits for them.
 */
package consent

import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.consent.util.CmpDefaults
import app.consent.util.LoggerConfig

internal class LoadSdkStepsCoroutine {
    suspend fun run(scope: CoroutineScope) {
        // Both fetches start before either is awaited, so they run concurrently.
        val vendorsDeferred = scope.async { fetchGvl() }
        val configDeferred = scope.async { fetchConfiguration() }

        // gvlFetched is the result of the GVL fetch. The configuration fetch is awaited only so
        // that it finishes first; its result is not used.
        val gvlFetched = vendorsDeferred.await()
        configDeferred.await()

        // A missing configuration stores version 0.
        LRPrivacyManagerHelper.preferencesStore?.setSelmeMexTcfConfigVersion(
            LRPrivacyManagerHelper.configurationRepository?.configuration?.configurationVersion ?: 0
        )

        LRPrivacyManagerHelper.preferencesStore?.setDefaultsIfMissing(
            LRPrivacyManagerHelper.configurationRepository?.configuration?.cmpId,
            CmpDefaults.defaultCmpSdkVersion(),
            LRPrivacyManagerHelper.vendorListRepository?.currentVendorList?.tcfPolicyVersion,
            "AA",
            0
        )

        val plConfig = LRPrivacyManagerHelper.configurationRepository?.configuration?.preferenceLink
        // The preference-link SDK starts only when its config is enabled and has an API key.
        if (plConfig != null && plConfig.enabled == true) plConfig.apiKey?.let {
            LRPrivacyManagerHelper.initializePlSdk(
                it
            )
        }

        LoggerConfig.reset()
        // Logging is enabled only when the configuration's logging flag is exactly true; a missing
        // configuration disables it.
        LoggerConfig.setEnabled(LRPrivacyManagerHelper.configurationRepository?.configuration?.logging == true)

        // This method does not wait for loadSdkStep.
        scope.launch {
            loadSdkStep()
        }

        // Only a true fetch result takes this branch; otherwise the fallback list is used, and
        // only when the local database is empty.
        if (gvlFetched == true) {
            scope.launch(Dispatchers.Default) {
                applyConfiguration()
            }
            val localeResult =
                LRPrivacyManagerHelper.vendorService?.checkTranslations(
                    LRPrivacyManagerHelper.configurationRepository?.configuration,
                    LRPrivacyManagerHelper.getLanguageCode()
                )
            // The fetched vendor list is saved only when the translation check returns true.
            if (localeResult == true) {
                LRPrivacyManagerHelper.vendorListRepository?.saveVendorList(
                    LRPrivacyManagerHelper.configurationRepository?.configuration,
                    LRPrivacyManagerHelper.vendorService?.vendorLists
                )
            }
        } else if (LRPrivacyManagerHelper.localDatabase?.isDBEmpty() == true) {
            val vendorService = LRPrivacyManagerHelper.vendorService
            vendorService?.checkTranslations(
                LRPrivacyManagerHelper.configurationRepository?.configuration,
                LRPrivacyManagerHelper.getLanguageCode()
            )
            // Here the translation check's result is ignored and the fallback list is applied
            // regardless.
            LRPrivacyManagerHelper.vendorListRepository?.useFallbackVendorList(
                LRPrivacyManagerHelper.configurationRepository?.configuration,
                LRPrivacyManagerHelper.vendorService?.vendorLists
            )
        }

        val identifyingValue = LRPrivacyManagerHelper.privacyConfig?.plConfiguration?.identifyingValue
        // With no identifying value, a new preference-link config is created and seeded with the
        // stored user id; otherwise the existing value is passed on.
        if (identifyingValue == null) {
            LRPrivacyManagerHelper.privacyConfig?.plConfiguration = LRPreferenceLinkConfig()
            LRPrivacyManagerHelper.privacyConfig?.plConfiguration?.identifyingValue =
                LRPrivacyManagerHelper.preferencesStore?.userId
        } else {
            LRPrivacyManagerHelper.setPlConfigIdentifyingValue(identifyingValue)
        }

        // Sync is awaited only when the user interface is not suppressed.
        if (!LRPrivacyManagerHelper.isUserInterfaceSuppressed()) {
            LRPrivacyManagerHelper.awaitPreferenceLinkSync(PlSyncCallback())
        }

        if (LRPrivacyManagerHelper.isConsentValid()) LRPrivacyManagerHelper.consentManager
            ?.recreateStorage()
    }
}
