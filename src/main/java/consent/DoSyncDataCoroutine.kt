/*
 * Builds a sync request from the stored API key, the caid and the configured identifying data,
 * then starts the sync with a SyncResultCallback that wraps the listener and continuation.
 */
package consent

import com.selmemex.plsdkandroid.model.PMSyncDataRequest
import plsdk.PlSdkInitializer
import callbacks.PreferenceLinkSyncCallback
import kotlin.coroutines.Continuation

internal suspend fun LRPrivacyManagerHelper.doSyncDataCoroutine(
    caid: String,
    listener: PreferenceLinkSyncCallback,
    callSyncEvent: Boolean,
    continuation: Continuation<PreferenceLinkSyncCallback>?
) {
    // A null API key or identifying value throws here.
    val rampId = PMSyncDataRequest(
        apiKey!!,
        caid,
        privacyConfig?.plConfiguration?.identifyingValue!!,
        privacyConfig?.plConfiguration?.additionalData
    )

    PlSdkInitializer.syncData(rampId, SyncResultCallback(listener, callSyncEvent, continuation))
}
