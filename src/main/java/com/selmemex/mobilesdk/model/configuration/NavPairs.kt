/*
 * Holds three nullable integers decoded by kotlinx.serialization; with no defaults, each key must
 * appear in the input.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class NavPairs(
    @SerialName("id")
    val id: Int?,
    @SerialName("listOf")
    val listOf: Int?,
    @SerialName("position")
    val position: Int?
)
