/*
 * Bridges listener-based SDK initialisation to a suspended coroutine: on success it registers its
 * subject with the helper, on failure it logs the error.
 */
package consent

import app.consent.util.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import listener.PlSdkInitListener

class PlSdkInitCallback internal constructor(
    private val subjectId: String,
    private val continuation: Continuation<Boolean>
) : PlSdkInitListener {
    override fun onInitialized(success: Boolean, error: Error?) {
        if (success) {
            Logger.debug(this, "PL SDK initialized")
            LRPrivacyManagerHelper.onSdkInitialized(subjectId)
        } else {
            Logger.error(
                this,
                "PL SDK initialization failed with an error:${error?.localizedMessage}"
            )
        }
        // Resumes on both branches, so the waiting caller always receives the Boolean outcome.
        continuation.resume(success)
    }
}
