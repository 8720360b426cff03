/*
 * Looks up a vendor through GvlProvider and fetches disclosures from the vendor's device-storage
 * URL via VendorNetworkProvider. A fresh non-null list is saved to the database in the background
 * and returned. A false flag with a null list falls back to the stored disclosures. A missing
 * vendor, a missing URL or a null network provider gives null.
 */
package vendor

import consent.api.ConsentApiClient
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.Vendor
import consent.GvlProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VendorProvider(
    private val networkProvider: VendorNetworkProvider?,
    private val lrDbManager: DatabaseManager?,
    private val gvlProvider: GvlProvider?
) {

    suspend fun getDisclosureData(
        vendorId: Int
    ): List<Disclosure>? {
        val vendor = getVendor(vendorId) ?: return null
        val deviceStorageDisclosureUrl = vendor.deviceStorageDisclosureUrl
            ?: return null
        // A new ConsentApiClient is built on each call. Its base URL comes from the
        // consent.disclosureUrl system property, with a built-in default.
        val result = networkProvider?.fetchDisclosureData(
            ConsentApiClient(System.getProperty("consent.disclosureUrl", "https://cmp.example/v3/"), 5L),
            deviceStorageDisclosureUrl
        )

        return if (result != null) {
            when {
                result.first && result.second != null -> {
                    // Store the fetched disclosures without waiting for it
                    CoroutineScope(Dispatchers.IO).launch {
                        lrDbManager?.saveDisclosures(vendorId, result.second!!)
                    }
                    result.second
                }
                !result.first && result.second == null -> {
                    // Request failed: fall back to the stored disclosures
                    lrDbManager?.getDisclosureDataByVendorId(vendorId)
                }
                else -> {
                    result.second
                }
            }
        } else null
    }

    private fun getVendor(vendorId: Int): Vendor? {
        return gvlProvider?.findVendorById(vendorId)
    }
}
