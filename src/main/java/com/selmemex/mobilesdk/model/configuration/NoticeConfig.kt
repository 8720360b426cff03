/*
 * Carries one optional string decoded by kotlinx.serialization; a missing key leaves it null.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NoticeConfig(
    @SerialName("resurfacingElaboration")
    val resurfacingElaboration: String? = null
)
