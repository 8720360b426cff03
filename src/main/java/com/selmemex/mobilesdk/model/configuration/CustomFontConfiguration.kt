/*
 * Holds custom font settings decoded with kotlinx.serialization: a flag and regular, semi-bold and
 * bold font names.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys follow the SerialName values, and any absent key decodes as null.
 */
@Serializable
data class CustomFontConfiguration(
    @SerialName(value = "useCustomFont")
    var useCustomProvidedFont: Boolean? = null,
    @SerialName(value = "regularFontName")
    var androidRegularFontName: String? = null,
    @SerialName(value = "semiBoldFontName")
    var androidSemiBoldFontName: String? = null,
    @SerialName(value = "boldFontName")
    var androidBoldFontName: String? = null
)
