package consent

import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin

internal suspend fun LRPrivacyManagerHelper.giveConsentCoroutine(
    consentData: ConsentData,
    consentDuration: Int?, eventOrigin: EventOrigin
) {
    // Order is PL sync, then the primary and then the secondary consent manager; each is skipped
    // when null.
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
