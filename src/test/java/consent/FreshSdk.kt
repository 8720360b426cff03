package consent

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
