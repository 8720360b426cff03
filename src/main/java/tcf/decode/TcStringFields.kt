/*
 * Declares the fields read from a TC string: header timestamps and versions, special feature and
 * purpose sets, vendor consent and legitimate-interest sets, publisher country and restrictions,
 * plus raw bytes. TcStringDecoder implements it by reading from a BitReader.
 */
package tcf.decode

import app.time.EpochInstant
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry

interface TcStringFields {

    val created: EpochInstant
    val lastUpdated: EpochInstant
    val cmpVersion: Int
    val tcfPolicyVersion: Int
    val consentScreen: Int
    val isServiceSpecific: Boolean
    val isUseNonStandardStacks: Boolean
    val specialFeatureOptIns: Set<Int>
    val purposeConsents: Set<Int>
    val purposeLegitimateInterests: Set<Int>
    val vendorListVersion: Int
    val vendorConsents: Set<Int>
    val vendorLegitimateInterests: Set<Int>
    val isPublisherTransparencyEnabled: Boolean
    val consentLanguage: String
    val publisherCountryCode: String
    val publisherCountryVersion: Int
    val publisherRestrictions: Set<PublisherRestrictionEntry>

    fun toByteArray(): ByteArray
}
