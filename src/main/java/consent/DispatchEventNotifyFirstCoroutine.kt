package consent

import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler

internal suspend fun LRPrivacyManagerHelper.dispatchEventNotifyFirstCoroutine() {
    // Same call as the second and third notify helpers; all pass true.
    EventStatusListenerCommandHandler.notify(
        true,
        localDatabase,
        preferencesStore
    )
}
