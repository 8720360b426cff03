package consent

import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler

internal suspend fun LRPrivacyManagerHelper.dispatchEventNotifySecondCoroutine() {
    // Identical to the first and third notify helpers, including the true flag.
    EventStatusListenerCommandHandler.notify(
        true,
        localDatabase,
        preferencesStore
    )
}
