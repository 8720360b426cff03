/*
 * Completion callback that logs UI presentation regardless of the completion flag or any error.
 */
package consent

import app.consent.util.Logger
import callbacks.CompletionCallback
import com.selmemex.mobilesdk.Error

class UiPresentedCallback internal constructor() : CompletionCallback {
    override fun onComplete(complete: Boolean, error: Error?) {
        Logger.debug(this, "UI presented")
    }
}
