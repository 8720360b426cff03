/*
 * Notifies the event-status listeners with true, passing the helper's local database and
 * preference store.
 */
package consent

import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler

internal suspend fun LRPrivacyManagerHelper.dispatchEventNotifyCoroutine() {
    EventStatusListenerCommandHandler.notify(
        true,
        localDatabase,
        preferencesStore
    )
}
