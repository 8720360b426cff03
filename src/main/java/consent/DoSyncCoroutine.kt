/*
 * Runs a preference-link data sync on the IO dispatcher and turns any thrown exception into a
 * FAILURE result for the listener. When an exception is caught, the continuation is resumed here.
 * Otherwise resuming is left to the sync result callback.
 */
package consent

import app.consent.util.Logger
import com.selmemex.mobilesdk.Error
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import callbacks.PreferenceLinkSyncCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal suspend fun CoroutineScope.doSyncCoroutine(
    listener: PreferenceLinkSyncCallback,
    continuation: Continuation<PreferenceLinkSyncCallback>?,
    caid: String,
    callSyncEvent: Boolean
) {
    try {
        // On success the continuation is resumed by the sync callback
        withContext(Dispatchers.IO) {
            LRPrivacyManagerHelper.doSyncDataCoroutine(caid, listener, callSyncEvent, continuation)
        }
    } catch (e: java.lang.Exception) {
        Logger.e(this, e.message ?: "Unknown error occurred during syncing user data!")
        listener.onSyncResult(
            null,
            PLSynchronizationStatus.FAILURE,
            Error(e.message ?: "Unknown error occurred during syncing user data!")
        )
        // Resumes a waiting caller even though the sync result callback never ran.
        continuation?.resume(listener)
    }
}
