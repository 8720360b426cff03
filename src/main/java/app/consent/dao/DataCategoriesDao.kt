/*
 * Suspending read-all, bulk insert and clear for stored data-category records.
 */
package app.consent.dao

import com.selmemex.mobilesdk.model.DataCategories

interface DataCategoriesDao {
    suspend fun getAll(): List<DataCategories>
    suspend fun clearAll()
    suspend fun insertAll(categories: List<DataCategories>)
}
