/*
 * Suspending delete-all, bulk insert and read-all for stored stacks.
 */
package app.consent.dao

import com.selmemex.mobilesdk.model.Stack

interface StackDao {
    suspend fun deleteAll()
    suspend fun insertAll(items: List<Stack>)
    suspend fun getAll(): List<Stack>
}
