package plsync

import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus

interface PlSyncCallback {
    fun onSynchronized(data: PLSubjectData?, status: PLSynchronizationStatus, e: PLError?)
}
