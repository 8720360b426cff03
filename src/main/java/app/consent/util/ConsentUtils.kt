package app.consent.util

import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.model.configuration.Configuration
import time.TimeUtils
import transparency.TransparencyConsents

internal object ConsentUtils {

    /**
     * The user's choices from the stored TC data: the core segment of the first, the publisher
     * segment of the second. Null while nothing is stored.
     */
    fun createConsentData(
        tcData: TCStringDataRequest?,
        publisherTcData: TCStringDataRequest?,
        configuration: Configuration?
    ): ConsentData? {
        val core = tcData?.core ?: return null
        val publisher = publisherTcData?.publisherTCData
        val transparency = if (configuration?.consentDataConfig?.publisher?.enabled == true && publisher != null) {
            TransparencyConsents(
                !publisher.purposesAllowed.isNullOrEmpty(),
                !publisher.purposesLIAllowed.isNullOrEmpty()
            )
        } else null
        return ConsentData(
            core.specialFeaturesAllowed.orEmpty().toMutableSet(),
            core.purposesAllowed.orEmpty().toMutableSet(),
            core.purposesLIAllowed.orEmpty().toMutableSet(),
            core.vendorsAllowed.orEmpty().toMutableSet(),
            core.vendorLIAllowed.orEmpty().toMutableSet(),
            transparency
        )
    }

    /**
     * Consent stands while the TC string is the one this SDK stored and its resurface time, when
     * set, has not passed.
     */
    fun isConsentValid(timeDefault: Long, tcString: String?, storedConsentValue: Any?): Boolean =
        !tcString.isNullOrEmpty() && tcString == storedConsentValue &&
            (timeDefault == 0L || TimeUtils.currentDate().time < timeDefault)

    fun sanitizeDisclosures(disclosures: List<Disclosure?>?): List<Disclosure>? = disclosures?.filterNotNull()
}
