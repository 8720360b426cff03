/*
 * Immutable holder for one notice: an optional title, an icon resource and integer identifiers.
 */
package com.selmemex.mobilesdk.model

data class ConsentNotice(
    val title: String?,
    val iconResource: Int,
    val id: Int,
    val listOf: Int,
    val position: Int
)
