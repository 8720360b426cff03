package consent

import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.consent.util.CmpDefaults
import app.consent.util.LoggerConfig

/**
 * Fetches the vendor list and configuration in parallel, then applies defaults, logging, the
 * preference link and the vendor list from the results.
 */
internal class LoadSdkStepsCoroutine {
    suspend fun run(scope: CoroutineScope) {
        val vendorsDeferred = scope.async { FetchGvlCoroutine().run() }
        val configDeferred = scope.async { FetchConfigurationCoroutine().run() }

        // configData is the result of the GVL fetch. The configuration fetch is awaited only so
        // that it finishes first; its result is not used.
        val configData = vendorsDeferred.await()
        configDeferred.await()

        // Falls back to version 0 when no configuration is loaded.
        LRPrivacyManagerHelper.getPreferencesStore()?.setSelmeMexTcfConfigVersion(
            LRPrivacyManagerHelper.getConfigurationRepository()?.getConfiguration()?.configurationVersion ?: 0
        )

        // Runs after both fetches so the cmpId and tcfPolicyVersion can be read. Either is null
        // when its repository or data is absent.
        LRPrivacyManagerHelper.getPreferencesStore()?.setDefaultsIfMissing(
            LRPrivacyManagerHelper.getConfigurationRepository()?.getConfiguration()?.cmpId,
            CmpDefaults.instance.defaultGdprApplies(),
            LRPrivacyManagerHelper.getVendorListRepository()?.getCurrentVendorList()?.tcfPolicyVersion,
            "AA",
            0
        )

        val plConfig = LRPrivacyManagerHelper.getConfigurationRepository()?.getConfiguration()?.preferenceLink
        // Initialises only when enabled is exactly true and apiKey is non-null.
        if (plConfig != null && plConfig.enabled == true) plConfig.apiKey?.let {
            LRPrivacyManagerHelper.initializePlSdk(
                it
            )
        }

        LoggerConfig.instance.reset()
        // A missing configuration leaves logging disabled.
        LoggerConfig.instance.setEnabled(LRPrivacyManagerHelper.getConfigurationRepository()?.getConfiguration()?.logging == true)

        // Not awaited here, so it runs alongside the remaining steps.
        scope.launch {
            LoadSdkStepCoroutine().run()
        }

        // A null or false GVL result takes the fallback branch, and only when the local database
        // is empty.
        if (configData == true) {
            scope.launch(Dispatchers.Default) {
                ApplyConfigurationCoroutine().run()
            }
            val localeResult =
                LRPrivacyManagerHelper.getVendorService()?.checkTranslations(
                    LRPrivacyManagerHelper.getConfigurationRepository()?.getConfiguration(),
                    LRPrivacyManagerHelper.resolveLanguage()
                )
            // The vendor list is saved only when checkTranslations returns true.
            if (localeResult == true) {
                LRPrivacyManagerHelper.getVendorListRepository()?.saveVendorList(
                    LRPrivacyManagerHelper.getConfigurationRepository()?.getConfiguration(),
                    LRPrivacyManagerHelper.getVendorService()?.getVendorLists()
                )
            }
        } else if (LRPrivacyManagerHelper.getLocalDatabase()?.isDBEmpty() == true) {
            val vendorService = LRPrivacyManagerHelper.getVendorService()
            // In this branch the translation result is ignored.
            vendorService?.checkTranslations(
                LRPrivacyManagerHelper.getConfigurationRepository()?.getConfiguration(),
                LRPrivacyManagerHelper.resolveLanguage()
            )
            LRPrivacyManagerHelper.getVendorListRepository()?.useFallbackVendorList(
                LRPrivacyManagerHelper.getConfigurationRepository()?.getConfiguration(),
                LRPrivacyManagerHelper.getVendorService()?.getVendorLists()
            )
        }

        val identifyingValue = LRPrivacyManagerHelper.getPrivacyConfig()?.plConfiguration?.identifyingValue
        // With no identifying value, plConfiguration is replaced by a fresh config holding the
        // stored user ID.
        if (identifyingValue == null) {
            LRPrivacyManagerHelper.getPrivacyConfig()?.plConfiguration = LRPreferenceLinkConfig()
            LRPrivacyManagerHelper.getPrivacyConfig()?.plConfiguration?.identifyingValue =
                LRPrivacyManagerHelper.getPreferencesStore()?.getUserId()
        } else {
            LRPrivacyManagerHelper.syncPreferenceLinkValue(identifyingValue)
        }

        // Waits for preference link sync only when the UI is not suppressed.
        if (!LRPrivacyManagerHelper.isSuppressUserInterfaceOf(LRPrivacyManagerHelper)) {
            LRPrivacyManagerHelper.syncPreferenceLinkAndWait(LoadSdkSyncCallback())
        }

        if (LRPrivacyManagerHelper.isConsentValid()) LRPrivacyManagerHelper.getConsentManager()
            ?.recreateStorage()
    }
}
