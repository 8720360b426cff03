/*
 * Serializable record of a type, name and id, each null when absent from the input.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

@Serializable
data class StacksAndPurposes(
    val type: String? = null,
    val name: String? = null,
    val id: Int? = null
)
