/*
 * Suspending delete-all, bulk insert and read-all for stored special purposes.
 */
package app.consent.dao

import com.selmemex.mobilesdk.model.SpecialPurpose

interface SpecialPurposeDao {
    suspend fun deleteAll()
    suspend fun insertAll(items: List<SpecialPurpose>)
    suspend fun getAll(): List<SpecialPurpose>
}
