/*
 * Serializable holder for one nullable set of integers, encoded by kotlinx.serialization.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class OOBTCStringData(
    val vendorsAllowed: Set<Int>?,
)
