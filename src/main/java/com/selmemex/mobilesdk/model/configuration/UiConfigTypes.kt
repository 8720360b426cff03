/*
 * Holds the optional global UI settings plus separate dark-mode and normal-mode UI settings.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

@Serializable
data class UiConfigTypes(
    var globalUiConfig : GlobalUIConfig? = null,
    var darkMode : UiConfig? = null,
    var normalMode : UiConfig? = null
)
