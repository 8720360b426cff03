package consent

import callback.CompletionCallback
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import kotlinx.coroutines.withContext
import qc.a1_2

internal suspend fun giveConsent(
    completionCallback: CompletionCallback,
    consentData: ConsentData,
    eventValue: Int?,
    origin: EventOrigin?,
) {
    try {
        withContext(a1_2.a()) {
            LRPrivacyManagerHelper.performGiveConsent(
                consentData,
                eventValue,
                origin
            )
        }
        // Reached only if performGiveConsent returns normally; any Exception thrown in the block
        // reports false with its localized message instead.
        completionCallback.onComplete(true, null)
    } catch (exception: Exception) {
        completionCallback.onComplete(
            false,
            Error("Not able to give consent, error occurred ${exception.localizedMessage}.")
        )
    }
}
