/*
 * Receives subject synchronization results with their status and error and ignores them all,
 * giving a no-op implementation of the sync callback.
 */
package consent

import callbacks.PreferenceLinkSyncCallback
import com.selmemex.mobilesdk.Error
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus

class SubjectSyncCallback internal constructor() : PreferenceLinkSyncCallback {
    override fun onSyncResult(
        data: PLSubjectData?,
        status: PLSynchronizationStatus,
        error: Error?
    ) {
        // No action is taken on the synchronization result.
    }
}
