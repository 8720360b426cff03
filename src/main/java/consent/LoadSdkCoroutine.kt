package consent

import com.selmemex.mobilesdk.Error
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.consent.util.Logger

internal class LoadSdkCoroutine {
    suspend fun run(scope: CoroutineScope) {
        try {
            // withContext waits for every child launched in its scope. onSdkReady therefore
            // runs only after the jobs started inside the steps finish, and their failures reach
            // the catches below.
            withContext(Dispatchers.IO) {
                LoadSdkStepsCoroutine().run(this)
            }

            LRPrivacyManagerHelper.onSdkReady()

            // Returns only after both launched jobs end, including any 15-second delay.
            withContext(Dispatchers.IO) {
                LoadSdkLaunchCoroutine().run(this)
            }
        } catch (e: IllegalArgumentException) {
            reportError(scope, e)
        } catch (e: Exception) {
            reportError(scope, e)
        }
    }

    /**
     * The completion handler receives false and the message, or fixed text when the message is
     * null.
     */
    private fun reportError(scope: CoroutineScope, e: Exception) {
        Logger.logError(
            scope,
            e.localizedMessage
        )
        LRPrivacyManagerHelper.completionHandler?.let {
            it.onComplete(
                false,
                Error(
                    e.localizedMessage ?: "Unknown error occurred!"
                )
            )
        }
    }
}
