/*
 * Holds one publisher restriction, with its vendor set read from the serialized key
 * restrictedVendors, and checks that every field is present and in range.
 */
package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.model.PubRestrictionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublisherRestrictionEntry(
    val purposeId: Int? = null,
    val restrictionType: Int? = null,
    @SerialName("restrictedVendors")
    val vendors: Set<Int>? = null
) {
    fun isValid(): Boolean {
        return when {
            purposeId == null || restrictionType == null || vendors == null -> false
            // Together with the next check, this accepts only type codes from NOT_ALLOWED through
            // UNDEFINED, inclusive.
            restrictionType < PubRestrictionType.NOT_ALLOWED.value -> false
            restrictionType > PubRestrictionType.UNDEFINED.value -> false
            purposeId <= 0 -> false
            // An empty vendor set passes, because all() returns true when there are no elements.
            !vendors.all { it > 0 } -> false
            else -> true
        }
    }
}
