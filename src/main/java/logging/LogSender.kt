/*
 * Fills in an audit log's ids and event name, then posts it once through the logs service. A
 * non-success response and a thrown exception both count as failure. A failed log is saved through
 * the database manager when one was given, and otherwise it is not kept.
 */
package logging

import app.consent.util.Logger
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.model.AuditLog
import com.selmemex.mobilesdk.model.LogData
import consent.api.ConsentApiClient
import consent2.ConsentPreferences

/**
 * Posts one audit log; when the post fails the log is queued in the database for a later start.
 */
class LogSender(
    private val log: LogData,
    private val preferences: ConsentPreferences?,
    private val auditId: String?,
    private val databaseManager: DatabaseManager?,
    private val appId: String?,
    private val eventName: String?
) {
    suspend fun send(client: ConsentApiClient) {
        auditId?.let { log.auditId = it }
        // The stored audit id is only a fallback, used when neither the constructor nor the log
        // itself supplies one.
        if (log.auditId.isEmpty()) preferences?.auditId?.let { log.auditId = it }
        appId?.let { log.appId = it }
        eventName?.let { log.eventName = it }
        val sent = try {
            client.getLogsService().postAuditLog(AuditLog(log)).isSuccessful
        } catch (e: Exception) {
            Logger.error(this, "Audit log sending failed: ${e.localizedMessage}")
            false
        }
        if (!sent) databaseManager?.saveLog(log)
    }
}
