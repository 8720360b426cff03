/*
 * Suspending per-vendor disclosure storage: lookup by vendor id (null when absent), insert, and
 * content update.
 */
package app.consent.dao

import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.VendorDisclosureData

interface DisclosureDao {
    suspend fun getByVendorId(vendorId: Int): VendorDisclosureData?
    suspend fun insert(data: VendorDisclosureData)
    suspend fun updateContent(vendorId: Int, disclosures: List<Disclosure>)
}
