/*
 * Holds optional UI styling settings (a dark-mode flag, colors kept as strings, header logo and
 * title, and four button configurations) that kotlinx.serialization decodes; every field defaults
 * to null, so keys missing from the input decode as null.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three buttons are read from the JSON keys acceptBtn, saveAndExitBtn and denyBtn, while
 * manageSettingsBtn keeps its property name; the six font and background colors are var, so they
 * can be reassigned after decoding.
 */
@Serializable
data class UiConfig(
    val isDarkMode: Boolean? = null,
    var backgroundColor: String? = null,
    var headerColor: String? = null,
    var tabTitleFontColor: String? = null,
    var paragraphFontColor: String? = null,
    var accentFontColor: String? = null,
    var navigationLinkFontColor: String? = null,
    @SerialName("acceptBtn")
    val acceptButton: ButtonConfig? = null,
    @SerialName("saveAndExitBtn")
    val saveAndExitButton: ButtonConfig? = null,
    @SerialName("denyBtn")
    val denyButton: ButtonConfig? = null,
    val manageSettingsBtn: ButtonConfig? = null,
    val headerLogoUrl: String? = null,
    val headerTitle: String? = null,
    val secondaryBackgroundColor: String? = null,
)
