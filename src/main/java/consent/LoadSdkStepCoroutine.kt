/*
 * Runs the SDK load step by having the helper check whether GDPR applies.
 */
package consent

internal suspend fun loadSdkStep() {
    LRPrivacyManagerHelper.checkIfGDPRApplies()
}
