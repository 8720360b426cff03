/*
 * Applies consent data to the sync helper and both consent managers, then reports success or
 * failure to a completion callback. giveConsent runs the work on the Default dispatcher and maps
 * any Exception to onComplete(false, error). giveConsentCoroutine calls each target in turn and
 * skips any that is null.
 */
package consent

import callbacks.CompletionCallback
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun giveConsent(
    completionCallback: CompletionCallback,
    consentData: ConsentData,
    eventValue: Int?,
    origin: EventOrigin,
) {
    try {
        withContext(Dispatchers.Default) {
            // eventValue is passed on as the consent duration.
            LRPrivacyManagerHelper.giveConsentCoroutine(
                consentData,
                eventValue,
                origin
            )
        }
        // Reached only if giveConsentCoroutine returns normally; any Exception thrown in the block
        // reports false with its localized message instead.
        completionCallback.onComplete(true, null)
    } catch (exception: Exception) {
        completionCallback.onComplete(
            false,
            Error("Not able to give consent, error occurred ${exception.localizedMessage}.")
        )
    }
}

internal suspend fun LRPrivacyManagerHelper.giveConsentCoroutine(
    consentData: ConsentData,
    consentDuration: Int?, eventOrigin: EventOrigin
) {
    // An exception from an earlier target skips the later ones and surfaces as a failure in
    // giveConsent.
    LRPrivacyManagerHelper.plSyncHelper?.giveConsent(consentData)
    LRPrivacyManagerHelper.consentManager?.giveConsent(
        consentData,
        consentDuration,
        eventOrigin
    )
    LRPrivacyManagerHelper.secondaryConsentManager?.giveConsent(
        consentData,
        consentDuration,
        eventOrigin
    )

}
