/*
 * Serializable disclosure record whose fields all default to null, so any missing key decodes as
 * null.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class Disclosure(
    val identifier: String? = null,
    val type: DisclosureType? = null,
    val cookieRefresh: Boolean? = null,
    val maxAgeSeconds: Long? = null,
    val domain: String? = null,
    val purposes: List<Int>? = null
)
