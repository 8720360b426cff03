/*
 * Suspending wrapper that hands configuration fetching to the shared helper object.
 */
package consent

internal suspend fun fetchConfiguration() {
    LRPrivacyManagerHelper.fetchConfiguration()
}
