/*
 * Serializable pairing of a vendor ID with its purpose IDs; both default to null.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

@Serializable
class LockedVendorPurpose(
    val vendorId: Int? = null,
    val purposes: Set<Int>? = null
)
