package consent

import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler

internal suspend fun LRPrivacyManagerHelper.dispatchEventNotifyThirdCoroutine() {
    // Identical to the first and second notify helpers, including the true flag.
    EventStatusListenerCommandHandler.notify(
        true,
        localDatabase,
        preferencesStore
    )
}
