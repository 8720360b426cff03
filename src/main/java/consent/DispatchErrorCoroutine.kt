/*
 * Passes an error to the consent callback, if one is registered.
 */
package consent

import com.selmemex.mobilesdk.Error

internal suspend fun LRPrivacyManagerHelper.dispatchErrorCoroutine(error: Error) {
    consentCallback?.didReceiveError(error)
}
