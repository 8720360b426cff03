/*
 * Serializable holder for four nullable integer sets; each set drops duplicate entries and may be
 * null.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class PublisherTCStringData(
    val purposesAllowed: Set<Int>?,
    val purposesLIAllowed: Set<Int>?,
    val customPurposesAllowed: Set<Int>?,
    val customPurposesLIAllowed: Set<Int>?,
)
