/*
 * Holds serializable consent settings and validates them: vendors must be present and positive,
 * and each non-null publisher restriction must pass its own check.
 */
package com.selmemex.mobilesdk.model.configuration

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import kotlinx.serialization.Serializable

@Serializable
data class ConsentDataConfiguration(
    val vendors: Set<Int>? = null,
    val handleLegIntOnAcceptAndDenyAll: Boolean? = null,
    val purposeOneTreatment: Boolean? = null,
    val publisherCC: String? = null,
    val lockedPurposesPerVendor: List<LockedVendorPurpose>? = null,
    val publisher: PublisherConfiguration? = null,
    var publisherRestrictions: Set<PublisherRestrictionEntry?>? = null
) {
    fun isValid(): Boolean {
        // Null entries and a null set are skipped.
        publisherRestrictions?.forEach {
            if (it != null && !it.isValid()) {
                return false
            }
        }

        // The elvis returns false only for null vendors; an empty set passes.
        vendors?.forEach {
            if (it <= 0) {
                return false
            }
        } ?: return false

        return true
    }
}
