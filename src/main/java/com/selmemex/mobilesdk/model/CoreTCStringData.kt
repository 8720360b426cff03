package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import kotlinx.serialization.Serializable

/**
 * Data class storing all values stored in a core TC String
 */
@Serializable
data class CoreTCStringData(
    val recordCreated: Long?,
    val recordUpdated: Long?,
    val cmpId: Int?,
    val cmpVersion: Int?,
    val consentScreenId: Int?,
    val consentLanguage: String?,
    val vendorListVersion: Int?,
    val tcfPolicy: Int?,
    val isServiceSpecific: Boolean?,
    val useNonStandardStacks: Boolean?,
    val specialFeaturesAllowed: Set<Int>?,
    val purposesAllowed: Set<Int>?,
    val purposesLIAllowed: Set<Int>?,
    val purposeOneTreatment: Boolean?,
    val publisherCountryCode: String?,
    val vendorsAllowed: Set<Int>?,
    val vendorLIAllowed: Set<Int>?,
    val restrictions: Set<PublisherRestrictionEntry>?
)
