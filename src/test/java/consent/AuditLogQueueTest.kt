/*
 * Checks that an audit log whose post fails is kept in the database and is sent once the server
 * can be reached.
 */
package consent

import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.model.LogData
import consent.api.ConsentApiClient
import kotlinx.coroutines.runBlocking
import logging.LogSender
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import standin.ConsentSaveRoutes
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class AuditLogQueueTest {

    @Test
    fun aLogThatCannotBePostedIsQueuedAndResentLater() = runBlocking {
        val database = DatabaseManager(RuntimeEnvironment.getApplication())
        // The last argument, 42, is the timestamp the assertions use to find this log.
        val log = LogData("audit-offline", "mobile", null, 1, "Android", "TC", "", "1", "MANAGER", "app", "consent", 42L)
        // Nothing listens on port 9.
        LogSender(log, null, null, database, null, null).send(ConsentApiClient("http://127.0.0.1:9/kinesis/streams/"))
        // The failed send leaves exactly this one log queued.
        assertEquals(listOf(42L), database.getAuditLogs().map { it.timestamp })

        StandInServer.start(0)
        // With the server started, checkIfAuditLogsEmpty sends the queued log and empties the
        // table; the server's last received log must be this one.
        database.checkIfAuditLogsEmpty()
        assertEquals(emptyList<Long>(), database.getAuditLogs().map { it.timestamp })
        assertTrue(ConsentSaveRoutes.auditLogs().last().contains("audit-offline"))
    }
}
