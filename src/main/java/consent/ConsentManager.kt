/*
 * Turns a set of consent choices into a TC string and keeps the stored keys in line with it.
 * processConsent is the hub: processDenyAll and giveConsent fill in its arguments and call it. It
 * builds the core segment, and the publisher segment when showPublisherData is set, encodes them,
 * stores the result through storeTcString and then sends the audit log. getTcStringData parses the
 * stored copy back, and recreateStorage writes the keys again from it. lastActionAccept is shared
 * state: processConsent sets it before sendAuditLog reads it.
 */
package consent

import android.content.Context
import app.consent.ConsentRatesEvaluator
import app.consent.util.Logger
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.PublisherTCStringData
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.model.configuration.Configuration
import consent.api.ConsentApiClient
import consent2.ConsentPreferences
import consentdata.ConsentDataFactory
import consentdata.ConsentRequestFactory
import logging.LogSender
import time.TimeUtils

/**
 * Saves the user's choices: encodes the TC string, writes it and the IAB TCF keys other SDKs read,
 * and sends the audit log. The secondary manager also writes the publisher segment.
 */
internal class ConsentManager(
    private val showPublisherData: Boolean,
    private val context: Context?,
    private val databaseManager: DatabaseManager?,
    private val plSdkClient: GvlProvider?,
    private val preferencesStore: ConsentPreferences?,
    private val configurationStorage: ConfigurationStorageHolder?,
    private val consentDataFactory: ConsentDataFactory,
    private val consentRequestFactory: ConsentRequestFactory
) {
    /**
     * Starts true and is overwritten by every processConsent that gets past the vendor-list check.
     */
    private var lastActionAccept = true

    /**
     * Without consent data everything the vendor list offers is allowed (accept all).
     */
    suspend fun processConsent(
        auditId: String?,
        consentData: ConsentData?,
        configuration: Configuration?,
        language: String,
        gdprApplies: Boolean,
        eventOrigin: EventOrigin?,
        consentScreenId: Int?
    ): Boolean {
        // Without a loaded vendor list nothing is encoded, stored or logged.
        val vendorList = plSdkClient?.currentVendorList ?: return false
        val vendors = vendorList.vendorsList.orEmpty()
        // The default allows every special feature and purpose, every legitimate-interest purpose
        // that any vendor declares, every vendor, and every vendor that declares
        // legitimate-interest purposes.
        val data = consentData ?: ConsentData(
            vendorList.specialFeaturesList.orEmpty().map { it.id }.toMutableSet(),
            vendorList.purposesList.orEmpty().map { it.id }.toMutableSet(),
            vendors.flatMap { it.legIntPurposes.orEmpty() }.toMutableSet(),
            vendors.map { it.id }.toMutableSet(),
            vendors.filter { !it.legIntPurposes.isNullOrEmpty() }.map { it.id }.toMutableSet(),
            null
        )
        // Deny-all passes empty sets, so it is logged as "deny". Choices with vendors allowed but
        // no purpose also count as a deny.
        lastActionAccept = consentData == null || !data.purposesAllowed.isNullOrEmpty()
        // Created and last-updated get the same timestamp.
        val now = TimeUtils.currentDate().time
        // Missing configuration values fall back to cmpId 3, cmpVersion 1, screen 0, policy
        // version 2 and country "AA". The language "en-GB" becomes "EN". Purpose ids above 24 and
        // vendor ids of 10000 or more never reach the core segment.
        val core = CoreTCStringData(
            now, now,
            configuration?.cmpId ?: 3,
            configuration?.cmpVersion ?: 1,
            consentScreenId ?: 0,
            language.take(2).uppercase(),
            vendorList.vendorListVersion ?: 0,
            vendorList.tcfPolicyVersion ?: 2,
            false,
            configuration?.useNonStandardStacks == true,
            data.specialFeaturesAllowed.orEmpty().toSet(),
            data.purposesAllowed.orEmpty().filter { it <= 24 }.toSet(),
            data.purposesLegIntAllowed.orEmpty().filter { it <= 24 }.toSet(),
            configuration?.consentDataConfig?.purposeOneTreatment == true,
            configuration?.consentDataConfig?.publisherCC ?: "AA",
            vendors.filter { it.id in data.vendorsAllowed.orEmpty() && it.id < 10000 }.map { it.id }.toSet(),
            vendors.filter { it.id in data.vendorLegIntAllowed.orEmpty() && it.id < 10000 }.map { it.id }.toSet(),
            configuration?.consentDataConfig?.publisherRestrictions?.filterNotNull()?.toSet()
        )
        // Purposes above 24 are shifted down into custom purposes; for example, 27 becomes custom
        // purpose 3.
        val publisher = if (showPublisherData) PublisherTCStringData(
            data.purposesAllowed.orEmpty().filter { it <= 24 }.toSet(),
            data.purposesLegIntAllowed.orEmpty().filter { it <= 24 }.toSet(),
            data.purposesAllowed.orEmpty().filter { it > 24 }.map { it - 24 }.toSet(),
            data.purposesLegIntAllowed.orEmpty().filter { it > 24 }.map { it - 24 }.toSet()
        ) else null
        // An encoding failure returns false before anything is stored or logged.
        val tcString = try {
            consentDataFactory.encode(core, publisher)
        } catch (e: Exception) {
            Logger.error(this, "TC string encoding failed: ${e.localizedMessage}")
            return false
        }
        storeTcString(tcString, core, publisher, gdprApplies)
        sendAuditLog(auditId, tcString, TCStringDataRequest(core, null, null, publisher), configuration, eventOrigin)
        return true
    }

    /**
     * All five sets are passed as empty rather than null, so processConsent does not fill in the
     * accept-all default.
     */
    suspend fun processDenyAll(
        auditId: String?,
        configuration: Configuration?,
        language: String,
        gdprApplies: Boolean,
        eventOrigin: EventOrigin?,
        consentScreenId: Int?
    ): Boolean {
        val denied = ConsentData(mutableSetOf(), mutableSetOf(), mutableSetOf(), mutableSetOf(), mutableSetOf(), null)
        return processConsent(auditId, denied, configuration, language, gdprApplies, eventOrigin, consentScreenId)
    }

    /**
     * gdprApplies is true only when the stored value is exactly 1.
     */
    suspend fun giveConsent(consentData: ConsentData, consentScreenId: Int?, eventOrigin: EventOrigin): Boolean =
        processConsent(
            preferencesStore?.auditId, consentData, configurationStorage?.configuration,
            LRPrivacyManagerHelper.getLanguageCode(), preferencesStore?.gdprApplies == 1, eventOrigin, consentScreenId
        )

    /**
     * After a successful save the re-prompt flags start over from this answer.
     */
    fun storeConsentResultInPreferences(success: Boolean, configurationVersion: Int?) {
        // A failed save leaves the update flags and the resurface time as they were.
        if (!success) return
        preferencesStore?.setSelmeMexTcfConfigVersion(configurationVersion ?: 0)
        preferencesStore?.setGvlUpdated(false)
        preferencesStore?.setConfigurationUpdated(false)
        // This runs after processConsent has stored the strings, so the evaluation sees the new
        // choices.
        ConsentRatesEvaluator.applyConsent(
            ConsentRatesEvaluator.evaluate(
                preferencesStore?.tcString.orEmpty(), preferencesStore?.selmeMexTcString.orEmpty(),
                plSdkClient?.currentVendorList, configurationStorage, preferencesStore?.gdprApplies, true
            ),
            preferencesStore
        )
        preferencesStore?.setNextResurfaceTime(0)
    }

    /**
     * The stored choices, read back from the SDK's own copy of the TC string.
     */
    fun getTcStringData(): TCStringDataRequest? {
        // Returns null when there is no stored copy or the parse yields nothing. The CMP id comes
        // from preferences, not from the parsed fields.
        val parsed = preferencesStore?.selmeMexTcString?.let { consentRequestFactory.parse(it) } ?: return null
        val fields = parsed.tcFields
        val core = CoreTCStringData(
            fields.created.getTimeMillis(), fields.lastUpdated.getTimeMillis(), preferencesStore.cmpSdkId,
            fields.cmpVersion, fields.consentScreen, fields.consentLanguage, fields.vendorListVersion,
            fields.tcfPolicyVersion, fields.isServiceSpecific, fields.isUseNonStandardStacks,
            fields.specialFeatureOptIns, fields.purposeConsents, fields.purposeLegitimateInterests,
            fields.isPublisherTransparencyEnabled, fields.publisherCountryCode, fields.vendorConsents,
            fields.vendorLegitimateInterests, fields.publisherRestrictions
        )
        // The publisher part exists only when the parsed string carries custom fields.
        val publisher = parsed.customFields?.let {
            PublisherTCStringData(
                it.purposeConsents, it.purposeLegitimateInterests,
                it.customPurposeConsents, it.customPurposeLegitimateInterests
            )
        }
        return TCStringDataRequest(core, null, null, publisher)
    }

    /**
     * Writes the IAB keys again from the SDK's own copy, in case another party changed them.
     */
    fun recreateStorage() {
        // Here any stored gdprApplies other than 0 counts as applying, unlike giveConsent, which
        // needs exactly 1.
        val tcString = preferencesStore?.selmeMexTcString ?: return
        val data = getTcStringData() ?: return
        storeTcString(tcString, data.core, data.publisherTCData, preferencesStore.gdprApplies != 0)
    }

    private fun storeTcString(
        tcString: String,
        core: CoreTCStringData,
        publisher: PublisherTCStringData?,
        gdprApplies: Boolean
    ) {
        val preferences = preferencesStore ?: return
        // Sets the length of the vendor bit strings and restriction strings. With ids 3, 50 and
        // 12000 the value is 50; with no vendors it is 0.
        val maxVendorId = plSdkClient?.currentVendorList?.vendorsList.orEmpty().map { it.id }.filter { it < 10000 }.maxOrNull() ?: 0
        // Both keys receive the same string; only the second is read back by getTcStringData.
        preferences.setTcString(tcString)
        preferences.setSelmeMexTcString(tcString)
        preferences.setCmpSdkId(core.cmpId ?: 3)
        preferences.cmpSdkVersion = core.cmpVersion ?: 1
        preferences.setGdprApplies(if (gdprApplies) 1 else 0)
        preferences.setPolicyVersion(core.tcfPolicy ?: 2)
        preferences.setUseNonStandardStacks(if (core.useNonStandardStacks == true) 1 else 0)
        preferences.purposeOneTreatment = if (core.purposeOneTreatment == true) 1 else 0
        preferences.setPublisherCC(core.publisherCountryCode ?: "AA")
        // Purpose strings always have length 24 and special features length 12, whatever ids the
        // sets hold.
        preferences.setPurposeConsents(consentDataFactory.bitString(core.purposesAllowed.orEmpty(), 24))
        preferences.setPurposeLegitimateInterests(consentDataFactory.bitString(core.purposesLIAllowed.orEmpty(), 24))
        preferences.setSpecialFeaturesOptIns(consentDataFactory.bitString(core.specialFeaturesAllowed.orEmpty(), 12))
        preferences.setVendorConsents(consentDataFactory.bitString(core.vendorsAllowed.orEmpty(), maxVendorId))
        preferences.setVendorLegitimateInterests(consentDataFactory.bitString(core.vendorLIAllowed.orEmpty(), maxVendorId))
        // Clearing first removes keys for purposes that are no longer restricted.
        preferences.clearPublisherRestrictions()
        // Writes one string per purpose id, with a null id treated as 0, and one character per
        // vendor from 1 to maxVendorId. Each character is the restriction type of the first entry
        // that lists that vendor, else "_". With maxVendorId 4 and one type-1 entry for vendors 2
        // and 4, the string is "_1_1".
        core.restrictions.orEmpty().groupBy { it.purposeId ?: 0 }.forEach { (purposeId, entries) ->
            val types = (1..maxVendorId).map { vendorId ->
                entries.firstOrNull { it.vendors.orEmpty().contains(vendorId) }?.restrictionType?.toString() ?: "_"
            }
            preferences.setPublisherRestriction(types.joinToString(""), purposeId)
        }
        if (publisher != null) {
            preferences.setPublisherConsent(consentDataFactory.bitString(publisher.purposesAllowed.orEmpty(), 24))
            preferences.setPublisherLegitimateInterests(consentDataFactory.bitString(publisher.purposesLIAllowed.orEmpty(), 24))
            // Both custom strings share the length of the highest custom id in either set, or 0
            // when both sets are empty.
            val customCount = (publisher.customPurposesAllowed.orEmpty() + publisher.customPurposesLIAllowed.orEmpty()).maxOrNull() ?: 0
            preferences.setPublisherCustomPurposesConsents(consentDataFactory.bitString(publisher.customPurposesAllowed.orEmpty(), customCount))
            preferences.setPublisherCustomPurposesLegitimateInterests(consentDataFactory.bitString(publisher.customPurposesLIAllowed.orEmpty(), customCount))
        }
    }

    private suspend fun sendAuditLog(
        auditId: String?,
        tcString: String,
        data: TCStringDataRequest,
        configuration: Configuration?,
        eventOrigin: EventOrigin?
    ) {
        // The publisher TC field carries the string only when showPublisherData is set; otherwise
        // it is empty.
        val log = LogData(
            auditId.orEmpty(), "mobile", data, configuration?.configurationVersion, "Android",
            tcString, if (showPublisherData) tcString else "", configuration?.libraryVersion?.toString(),
            eventOrigin?.name, configuration?.appId, if (lastActionAccept) "consent" else "deny",
            TimeUtils.currentDate().time
        )
        // The collector base address is read from a system property, with a built-in default.
        LogSender(log, preferencesStore, auditId, databaseManager, configuration?.appId, null)
            .send(ConsentApiClient(System.getProperty("consent.auditLogUrl", "https://collector.example/kinesis/streams/")))
    }
}
