/*
 * Sorts stored consent into a ConsentRatesEvent and can then turn that result into accept or deny
 * flags. evaluate parses the main and custom consent strings and merges their IDs, shifting custom
 * ones by fixed offsets. It compares the merged sets with what the vendor list and the publisher
 * configuration declare, and checks whether any consent signal exists at all. applyConsent keeps
 * no state of its own and only writes to the ConsentPreferences it is handed.
 */
package app.consent

import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.VendorList
import consent.ConfigurationStorageHolder
import consent2.ConsentPreferences
import consentdata.ConsentRequestFactory

object ConsentRatesEvaluator {

    /**
     * The early exits run in order, so gdprApplies 0 with checking on returns GDPR_NOT_APPLIED
     * even when both strings are empty. Both strings are parsed before a null vendor list yields
     * UNKNOWN.
     */
    fun evaluate(
        consentString: String,
        customConsentString: String,
        gvl: VendorList?,
        configuration: ConfigurationStorageHolder?,
        gdprApplies: Int?,
        shouldCheckGdprApplies: Boolean?,
    ): ConsentRatesEvent {
        if (shouldCheckGdprApplies == true && gdprApplies == 0) {
            return ConsentRatesEvent.GDPR_NOT_APPLIED
        }
        if (consentString.isEmpty() || customConsentString.isEmpty()) {
            return ConsentRatesEvent.UNKNOWN
        }

        val tcStringData = ConsentRequestFactory().parse(consentString)
        val cmpTcStringData = ConsentRequestFactory().parse(customConsentString)

        if (gvl == null) return ConsentRatesEvent.UNKNOWN

        val tcTC = tcStringData?.tcFields
        val cmpTC = cmpTcStringData?.tcFields
        val tcGPP = tcStringData?.customFields
        val cmpGPP = cmpTcStringData?.customFields

        // A vendor counts for consent only if it declares purposes. The legitimate-interest set
        // also takes vendors that declare only special purposes.
        val allVendorSDKIDs = gvl.vendorsList
            ?.filter { !it.purposes.isNullOrEmpty() }
            ?.map { it.id }
            ?.toSet() ?: emptySet()

        val allVendorLegIntIDs = gvl.vendorsList
            ?.filter { !(it.legIntPurposes.isNullOrEmpty() && it.specialPurposes.isNullOrEmpty()) }
            ?.map { it.id }
            ?.toSet() ?: emptySet()

        val allVendorPurposes = gvl.vendorsList
            ?.flatMap { it.purposes ?: emptyList() }
            ?.distinct()
            ?.toSet() ?: emptySet()

        val allVendorLegIntPurposes = gvl.vendorsList
            ?.flatMap { it.legIntPurposes ?: emptyList() }
            ?.distinct()
            ?.toSet() ?: emptySet()

        // Unless the publisher flag is exactly true, both publisher sets stay empty, and the
        // publisher checks below then pass only when the GPP sets are empty too.
        val isPublisherEnabled = configuration?.configuration?.consentDataConfig?.publisher?.enabled == true
        val allPublisherPurposes =
            if (isPublisherEnabled) configuration?.configuration?.consentDataConfig?.publisher?.purposes?.map { it.toInt() }?.toSet() ?: emptySet()
            else emptySet()
        val allPublisherLegIntPurposes =
            if (isPublisherEnabled) configuration?.configuration?.consentDataConfig?.publisher?.legIntPurposes?.map { it.toInt() }?.toSet() ?: emptySet()
            else emptySet()

        // Entries from the custom consent string are shifted by a fixed offset before being merged
        var tcPurposeConsents = tcTC?.purposeConsents ?: emptySet()
        // For example, custom purpose 1 is merged as 25 and custom vendor 5 as 10005 before the
        // comparisons below.
        tcPurposeConsents = tcPurposeConsents union (cmpTC?.purposeConsents?.map { it + 24 } ?: emptySet())
        var tcPurposeLegInts = tcTC?.purposeLegitimateInterests ?: emptySet()
        tcPurposeLegInts = tcPurposeLegInts union (cmpTC?.purposeLegitimateInterests?.map { it + 24 } ?: emptySet())
        var tcVendorSDKConsents = tcTC?.vendorConsents ?: emptySet()
        tcVendorSDKConsents = tcVendorSDKConsents union (cmpTC?.vendorConsents?.map { it + 10000 } ?: emptySet())
        var tcVendorLegIntConsents = tcTC?.vendorLegitimateInterests ?: emptySet()
        tcVendorLegIntConsents = tcVendorLegIntConsents union (cmpTC?.vendorLegitimateInterests?.map { it + 10000 } ?: emptySet())
        var gppPurposeConsents = tcGPP?.purposeConsents ?: emptySet()
        gppPurposeConsents = gppPurposeConsents union (cmpGPP?.purposeConsents?.map { it + 24 } ?: emptySet())
        var gppPurposeLegInts = tcGPP?.purposeLegitimateInterests ?: emptySet()
        gppPurposeLegInts = gppPurposeLegInts union (cmpGPP?.purposeLegitimateInterests?.map { it + 24 } ?: emptySet())

        // Vendor and publisher checks need equal sets: list IDs {1,2} against granted {1,2,3}
        // fails. Purpose checks only need the granted set to cover every declared purpose, so
        // extra granted purposes still pass.
        val validations = listOf(
            allVendorSDKIDs.containsAll(tcVendorSDKConsents) && tcVendorSDKConsents.containsAll(allVendorSDKIDs),
            allVendorLegIntIDs.containsAll(tcVendorLegIntConsents) && tcVendorLegIntConsents.containsAll(allVendorLegIntIDs),
            tcPurposeConsents.containsAll(allVendorPurposes),
            tcPurposeLegInts.containsAll(allVendorLegIntPurposes),
            allPublisherPurposes.containsAll(gppPurposeConsents) && gppPurposeConsents.containsAll(allPublisherPurposes),
            allPublisherLegIntPurposes.containsAll(gppPurposeLegInts) && gppPurposeLegInts.containsAll(allPublisherLegIntPurposes)
        )

        val fullConsentFound = validations.all { it }

        // This signal needs at least one vendor with legitimate-interest purposes and a non-null
        // main-string set. It joins the custom set without the offset, which is harmless here
        // because only emptiness is tested.
        val vendorLegIntExists = gvl.vendorsList?.flatMap { it.legIntPurposes ?: emptyList() }?.isNotEmpty() == true
        val legIntPreferences = tcTC?.purposeLegitimateInterests
        val legIntConsentFound = vendorLegIntExists && legIntPreferences != null &&
            ((legIntPreferences union (cmpTC?.purposeLegitimateInterests ?: emptySet())).isNotEmpty())

        val vendorConsentFound = tcTC?.vendorConsents?.isNotEmpty() == true || cmpTC?.vendorConsents?.isNotEmpty() == true
        val purposeConsentFound = tcTC?.purposeConsents?.isNotEmpty() == true || cmpTC?.purposeConsents?.isNotEmpty() == true
        val vendorLegIntConsentFound = tcTC?.vendorLegitimateInterests?.isNotEmpty() == true ||
            cmpTC?.vendorLegitimateInterests?.isNotEmpty() == true

        val gppPurposeConsentFound = tcGPP?.purposeConsents?.isNotEmpty() == true ||
            cmpGPP?.purposeConsents?.isNotEmpty() == true
        val gppLegIntConsent = tcGPP?.purposeLegitimateInterests?.isNotEmpty() == true ||
            cmpGPP?.purposeLegitimateInterests?.isNotEmpty() == true

        // Any single non-empty set from either string, main or GPP fields, is enough to avoid
        // NO_CONSENT.
        val defaultConsentFound = purposeConsentFound || vendorConsentFound || vendorLegIntConsentFound ||
            legIntConsentFound || gppPurposeConsentFound || gppLegIntConsent

        // Without any consent signal the result is NO_CONSENT, regardless of the full-consent checks
        return when {
            // Empty strings' fields with an empty vendor list make every validation pass, because
            // empty sets match. This earlier branch still returns NO_CONSENT.
            !defaultConsentFound -> ConsentRatesEvent.NO_CONSENT
            fullConsentFound -> ConsentRatesEvent.FULL_CONSENT
            else -> ConsentRatesEvent.PARTIAL_CONSENT
        }
    }

    /**
     * FULL_CONSENT and PARTIAL_CONSENT both set accept; NO_CONSENT sets deny. UNKNOWN,
     * GDPR_NOT_APPLIED and any other event leave stored flags unchanged. A null preferences makes
     * every branch a no-op.
     */
    fun applyConsent(consentType: ConsentRatesEvent, preferences: ConsentPreferences?) {
        when (consentType) {
            ConsentRatesEvent.FULL_CONSENT ,
            ConsentRatesEvent.PARTIAL_CONSENT -> {
                preferences?.setConsentAccept(true)
                preferences?.setConsentDeny(false)
            }
            ConsentRatesEvent.NO_CONSENT -> {
                preferences?.setConsentDeny(true)
                preferences?.setConsentAccept(false)
            }
            else -> {}
        }
    }
}
