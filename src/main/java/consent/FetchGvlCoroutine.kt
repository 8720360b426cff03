/*
 * Fetches the global vendor list through the helper and returns its Boolean result.
 */
package consent

internal suspend fun fetchGvl(): Boolean {
    return LRPrivacyManagerHelper.fetchGlobalVendorList()
}
