/*
 * Receives the subject data, a synchronization status and an optional error from a preference-link
 * sync.
 */
package callbacks

import com.selmemex.mobilesdk.Error
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus

fun interface PreferenceLinkSyncCallback {
    fun onSyncResult(data: PLSubjectData?, status: PLSynchronizationStatus, error: Error?)
}
