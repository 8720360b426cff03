/*
 * Suspend operations that batch-insert, clear and read vendors, or read only their ids.
 */
package app.consent.dao

import com.selmemex.mobilesdk.model.Vendor

interface VendorDao {
    suspend fun insertAll(vendors: List<Vendor>)
    suspend fun deleteAll()
    suspend fun getAllVendors(): List<Vendor>
    suspend fun getVendorIds(): List<Int>
}
