/*
 * Implements the preference-link sync callback with an empty handler, so every sync result, status
 * and error is discarded.
 */
package consent

import callbacks.PreferenceLinkSyncCallback
import com.selmemex.mobilesdk.Error
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus

class PlSyncCallback : PreferenceLinkSyncCallback {
    override fun onSyncResult(
        data: PLSubjectData?,
        status: PLSynchronizationStatus,
        error: Error?
    ) {
        // No action is taken on the synchronization result.
    }
}
