package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * A vendor's policy links in one language.
 */
@Serializable
data class Urls(
    val langId: String? = null,
    val privacy: String? = null,
    val legIntClaim: String? = null
)
