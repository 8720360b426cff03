/*
 * Serializable topic entry holding optional text and display flags; every field defaults to null,
 * so keys missing from the input decode without error.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

@Serializable
data class LangTopic(
    val title: String? = null,
    val icon: String? = null,
    val text: String? = null,
    val tip: String? = null,
    val displayPurposes: Boolean? = null,
    val expanded: Boolean? = null,
    val showOnNotice: Boolean? = null
)
