/*
 * Suspending delete-all, bulk insert and read-all for stored special features.
 */
package app.consent.dao

import com.selmemex.mobilesdk.model.SpecialFeature

interface SpecialFeatureDao {
    suspend fun deleteAll()
    suspend fun insertAll(items: List<SpecialFeature>)
    suspend fun getAll(): List<SpecialFeature>
}
