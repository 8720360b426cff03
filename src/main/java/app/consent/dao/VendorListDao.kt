/*
 * Suspend operations to insert one vendor list, clear all and read them.
 */
package app.consent.dao

import com.selmemex.mobilesdk.model.VendorList

interface VendorListDao {
    suspend fun insert(vendorList: VendorList)
    suspend fun deleteAll()
    suspend fun getAllVendorLists(): List<VendorList>
}
