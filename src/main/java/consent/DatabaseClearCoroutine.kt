/*
 * Runs the local database's audit-log emptiness check when a database exists.
 */
package consent

internal class DatabaseClearCoroutine {
    suspend fun run() {
        val localDatabase = LRPrivacyManagerHelper.localDatabase
        localDatabase?.checkIfAuditLogsEmpty()
    }
}
