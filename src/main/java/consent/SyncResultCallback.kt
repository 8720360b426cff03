/*
 * Handles the outcome of a preference-link sync by recording the sync time and forwarding the
 * result to the listener. For a local update it copies the returned data map into the configured
 * additional data. For a failure it logs and reports an Error with null data. After every status
 * it may recreate consent storage, then dispatches a synced event and resumes the waiting
 * continuation.
 */
package consent

import app.consent.util.Logger
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import plsync.PlSyncCallback
import callbacks.PreferenceLinkSyncCallback
import time.TimeUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SyncResultCallback(
    private val callback: PreferenceLinkSyncCallback,
    private val flag: Boolean,
    private val continuation: Continuation<PreferenceLinkSyncCallback>?
) : PlSyncCallback {

    override fun onResult(data: PLSubjectData?, status: PLSynchronizationStatus, e: PLError?) {
        // This is set before any branch, so the timestamp is updated even on FAILURE.
        LRPrivacyManagerHelper.lastSyncTimestamp = TimeUtils.currentDate().time

        when (status) {
            PLSynchronizationStatus.UPDATE_ON_SERVER -> {
                callback.onSyncResult(
                    data = data,
                    status = PLSynchronizationStatus.UPDATE_ON_SERVER,
                    error = null
                )
            }
            PLSynchronizationStatus.UPDATE_LOCALLY -> {
                data?.dataMap?.let {
                    // A new HashMap is built so later changes to the sync data's map don't reach
                    // the configuration.
                    LRPrivacyManagerHelper.privacyConfig?.plConfiguration?.additionalData =
                        HashMap(it)
                }
                callback.onSyncResult(
                    data = data,
                    status = PLSynchronizationStatus.UPDATE_LOCALLY,
                    error = null
                )
            }

            PLSynchronizationStatus.NOTHING_CHANGED -> {
                callback.onSyncResult(
                    data = data,
                    status = PLSynchronizationStatus.NOTHING_CHANGED,
                    error = null
                )
            }

            PLSynchronizationStatus.FAILURE -> {
                Logger.e(this, "Error occurred while syncing consent: ${e?.message}")
                callback.onSyncResult(
                    data = null,
                    status = PLSynchronizationStatus.FAILURE,
                    error = Error(
                        e?.message ?: "Unknown error occurred during syncing user data!"
                    )
                )
            }
            else -> {}
        }

        val isConsentValid = LRPrivacyManagerHelper.isConsentValid()
        // Storage is recreated only when flag is true and consent is currently valid, whatever the
        // sync status was.
        if (flag && isConsentValid) {
            LRPrivacyManagerHelper.consentManager?.recreateStorage()
        }
        LRPrivacyManagerHelper.dispatchEvent(LREvent.SYNCED_WITH_PREFERENCE_LINK)
        Logger.d(this, "Syncing data for user finished...")
        // Resuming last lets a suspended caller continue only after the listener and event have
        // been notified.
        continuation?.resume(callback)
    }
}
