/*
 * Serializable record tying an id and optional vendor id to nullable disclosure entries.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class VendorDisclosureData (
    var id: Int = 0,
    var vendorId: Int? = null,
    var content: List<Disclosure?>? = null
)
