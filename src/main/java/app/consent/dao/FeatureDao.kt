/*
 * Suspending delete-all, bulk insert and read-all for stored features.
 */
package app.consent.dao

import com.selmemex.mobilesdk.model.Feature

interface FeatureDao {
    suspend fun deleteAll()
    suspend fun insertAll(items: List<Feature>)
    suspend fun getAll(): List<Feature>
}
