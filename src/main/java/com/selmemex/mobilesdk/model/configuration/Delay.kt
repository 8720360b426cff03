/*
 * Serializable set of four optional Long delays, each null when its key is absent.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

@Serializable
data class Delay(
    val accept: Long? = null,
    val reject: Long? = null,
    val vendorChange: Long? = null,
    val configChange: Long? = null
)
