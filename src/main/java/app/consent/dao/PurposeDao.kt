/*
 * Suspending delete-all, bulk insert and read-all for stored purposes.
 */
package app.consent.dao

import com.selmemex.mobilesdk.model.Purpose

interface PurposeDao {
    suspend fun deleteAll()
    suspend fun insertAll(items: List<Purpose>)
    suspend fun getAll(): List<Purpose>
}
