/*
 * Checks whether the vendor list changed, using stored preferences and current configuration, and
 * does nothing when no repository is set.
 */
package consent

internal suspend fun applyConfiguration() {
    LRPrivacyManagerHelper.vendorListRepository?.let { gvlProvider ->
        gvlProvider.checkIfGvlIsChanged(
            LRPrivacyManagerHelper.preferencesStore,
            LRPrivacyManagerHelper.configurationRepository?.configuration
        )
    }
}
