/*
 * Groups optional settings decoded by kotlinx.serialization, with keys matching the property
 * names; every field defaults to null, so a missing key decodes without error and callers must
 * handle absent values.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PreferenceLink(
    @SerialName("enabled")
    val enabled: Boolean? = null,
    @SerialName("apiKey")
    val apiKey: String? = null,
    @SerialName("identifyingField")
    val identifyingField: String? = null,
    @SerialName("consentTriggerVersion")
    val consentTriggerVersion: Long? = null,
    @SerialName("timeoutValue")
    val timeoutValue: Long? = null,
    @SerialName("timeoutOption")
    val timeoutOption: String? = null,
)
