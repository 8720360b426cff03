/*
 * Serializable holder for a single nullable integer limit value.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class Overflow(
    val httpGetLimit: Int?
)
