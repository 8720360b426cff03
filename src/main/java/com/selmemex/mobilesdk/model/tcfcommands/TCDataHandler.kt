package com.selmemex.mobilesdk.model.tcfcommands

import com.selmemex.mobilesdk.database.DatabaseManager
import consent.LRPrivacyManagerHelper
import consentdata.ConsentRequestFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import consent2.ConsentPreferences
import app.consent.util.CmpDefaults
import app.consent.util.Logger

class TCDataHandler {

    /**
     * Parses a binary string to a map of 1-based positions to their bit value.
     *
     * @param binaryString: the binary string to parse.
     * @param filteredIds: an optional array of positions to read from the binaryString
     * @return A map from the position (as string) to whether its bit is set
     */
    internal fun parseBinary(binaryString: String?, filteredIds: IntArray?): Map<String, Boolean> {
        // A null or empty string yields an empty map even when filteredIds are given.
        if (binaryString.isNullOrEmpty()) return emptyMap()
        return if (filteredIds != null && filteredIds.isNotEmpty()) {
            // Positions past the end of the string map to false. For example, "101" with filter
            // [3, 5] gives {"3": true, "5": false}.
            filteredIds.associate { i -> i.toString() to (i <= binaryString.length && binaryString[i - 1] == '1') }
        } else {
            // With no filter, every character is reported. For example, "101" gives {"1": true,
            // "2": false, "3": true}.
            binaryString.mapIndexed { index, char -> (index + 1).toString() to (char == '1') }.toMap()
        }
    }

    /**
     * Parse the TCString to retrieve the out-of-band vendor data
     * @param isAllowed: true for the allowed vendors, false for the disclosed vendors
     * @param filteredIds: an optional array of vendor ids to report on
     * @param databaseManager: used to look up all known vendor ids when no filter is given
     * @param sharedPreferences: the stored consent data
     * @return A map from the vendor id (as string) to whether it is contained in the parsed set
     */
    private suspend fun parseOOBData(
        isAllowed: Boolean,
        filteredIds: IntArray?,
        databaseManager: DatabaseManager?,
        sharedPreferences: ConsentPreferences?
    ): Map<String, Boolean> {
        val consent = sharedPreferences?.tcString?.let { ConsentRequestFactory().parse(it) }
        // isAllowed selects the allowed vendors segment; otherwise the disclosed vendors segment is
        // used. An empty set returns an empty map even when a filter is given.
        val ids = if (isAllowed) consent?.allowedVendors else consent?.disclosedVendors
        if (ids.isNullOrEmpty()) return emptyMap()

        // Only the requested vendor ids
        if (filteredIds != null && filteredIds.isNotEmpty()) {
            return filteredIds.associate { it.toString() to ids.contains(it) }
        }

        // Vendors: return all known vendors with availability
        if (databaseManager == null) return emptyMap()
        // A null vendor list from the database yields an empty map.
        return databaseManager.getAllVendorIds()?.associate { id ->
            id.toString() to ids.contains(id)
        } ?: emptyMap()
    }

    /**
     * Parse the TCString to retrieve the Restrictions (publisher restrictions)
     *
     * @return Parsed restriction as follows:
     * {
     *      purposeId: {
     *          vendorId : restriction
     *      }
     * }
     */
    internal fun parsePublisherRestrictions(
        filteredIds: IntArray?,
        sharedPreferences: ConsentPreferences?
    ): Map<String, Map<String, Int>> {

        val consent = sharedPreferences?.tcString?.let { ConsentRequestFactory().parse(it) }

        val restrictions = consent?.tcFields?.publisherRestrictions
        if (restrictions.isNullOrEmpty()) return emptyMap()

        // If two entries share a purposeId, the later entry replaces the earlier one.
        return restrictions.associate { entry ->
            entry.purposeId.toString() to
                (entry.vendors?.filter { filteredIds == null || filteredIds.contains(it) }?.associate { vendorId ->
                    vendorId.toString() to (entry.restrictionType ?: 3)
                }
                    ?: emptyMap())
        }
    }

    suspend fun getTcData(
        databaseManager: DatabaseManager?,
        sharedPreferences: ConsentPreferences?,
        filter: IntArray? = null
    ): TCData? {

        // Retrieve the TCString, if available
        val tcString = sharedPreferences?.tcString

        // The CMP SDK ID
        val cmpId = sharedPreferences?.cmpSdkId

        // The CMP SDK version
        val cmpVersion = sharedPreferences?.cmpSdkVersion

        // GDPR applicability
        val gdprApplies = sharedPreferences?.gdprApplies == 1

        // Without GDPR applying, only the basic CMP data is returned
        if (!gdprApplies) {
            // Null preferences also end here, because gdprApplies is then false. Every field after
            // gdprApplies is null, including the tcString.
            return TCData(
                null, 2, cmpId, cmpVersion, gdprApplies, null, null, null, null, null,
                null, null, null, null, null, null, null, null
            )
        }

        // Get the last event status and the CMP status
        val eventStatus = LRPrivacyManagerHelper.getLastEventName()
        // The status is read once here, before parsing, so it is not updated during retrieval.
        val cmpStatus = LRPrivacyManagerHelper.getSdkStatus()

        // The CMP is always service-specific
        val isServiceSpecific = true
        // Only a stored value of exactly 1 counts as true, and null preferences give false.
        val useNonStandardStacks = sharedPreferences?.useNonStandardStacks == 1

        // The publisher country code
        val publisherCC = sharedPreferences?.publisherCC

        // As above, only 1 is true.
        val purposeOneTreatment = sharedPreferences?.purposeOneTreatment == 1

        // This is assigned only inside the nested context. It stays null if any step below throws.
        var tcData: TCData? = null

        // Start the tcData retrieval
        withContext(Dispatchers.IO) {
            try {
                // The object that will contain the out-of-band data
                val outOfBand = OutOfBand(
                    allowedVendors = parseOOBData(true, filter, databaseManager, sharedPreferences),
                    disclosedVendors = parseOOBData(false, filter, databaseManager, sharedPreferences)
                )

                // The bit strings are parsed on Dispatchers.Default, after the database-backed
                // out-of-band lookup on IO.
                withContext(Dispatchers.Default) {

                    // The purpose maps ignore the filter. The filter applies only to the vendor
                    // maps and restrictions.
                    val purpose = PairConsents(
                        consents = parseBinary(sharedPreferences?.purposeConsents, null),
                        legitimateInterests = parseBinary(sharedPreferences?.purposeLegitimateInterests, null)
                    )

                    val vendor = PairConsents(
                        consents = parseBinary(sharedPreferences?.vendorConsents, filter),
                        legitimateInterests = parseBinary(sharedPreferences?.vendorLegitimateInterests, filter)
                    )

                    // Retrieve optin features
                    val specialFeatureOptins = parseBinary(sharedPreferences?.specialFeaturesOptIns, null)

                    // Parse the publisher object
                    val publisher = Publisher(
                        consents = parseBinary(sharedPreferences?.publisherConsent, null),
                        legitimateInterests = parseBinary(sharedPreferences?.publisherLegitimateInterests, null),
                        customPurpose = PairConsents(
                            consents = parseBinary(sharedPreferences?.publisherCustomPurposesConsents, null),
                            legitimateInterests = parseBinary(sharedPreferences?.publisherCustomPurposesLegitimateInterests, null),
                        ),
                        restrictions = parsePublisherRestrictions(filter, sharedPreferences)
                    )

                    // Retrieve the additional consent string, if available
                    val addtlConsent = sharedPreferences?.addtlConsent

                    tcData = TCData(
                        tcString,
                        2,
                        cmpId,
                        cmpVersion,
                        gdprApplies,
                        eventStatus,
                        cmpStatus,
                        isServiceSpecific,
                        useNonStandardStacks,
                        publisherCC,
                        purposeOneTreatment,
                        outOfBand,
                        purpose,
                        vendor,
                        specialFeatureOptins,
                        publisher,
                        "",
                        addtlConsent
                    )
                }
            } catch (e: Exception) {
                // Any exception is logged rather than rethrown, so the caller receives null.
                Logger.logError(this, "Get TCData parsing error: ${e.localizedMessage}.")
            }
        }
        return tcData
    }
}
