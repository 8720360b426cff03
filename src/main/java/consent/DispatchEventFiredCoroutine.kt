/*
 * Passes a fired event to the consent callback, if one is registered.
 */
package consent

import com.selmemex.mobilesdk.events.LREvent

internal suspend fun LRPrivacyManagerHelper.dispatchEventFiredCoroutine(event: LREvent) {
    consentCallback?.eventFired(event)
}
