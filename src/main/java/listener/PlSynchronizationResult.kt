/*
 * Callback for one synchronization outcome: optional subject data, a synchronization status and an
 * optional error.
 */
package listener

import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus

interface PlSynchronizationResult {
    fun onResult(data: PLSubjectData?, syncStatus: PLSynchronizationStatus, error: PLError?)
}
