/*
 * Suspending log storage: read all, insert returning an id, delete one.
 */
package app.consent.dao

import com.selmemex.mobilesdk.model.LogData

interface LogDataDao {
    suspend fun getAll(): List<LogData>
    suspend fun insertAndReturnId(logData: LogData): Long
    suspend fun delete(logData: LogData)
}
