/*
 * The request body for fetching subject data, which identifies the subject by a field name and a
 * value.
 */
package com.selmemex.plsdkandroid.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PLGetSubjectDataRequest(
    @SerialName("apiKey")
    val apiKey: String,
    @SerialName("identifyingField")
    val identifyingField: String,
    @SerialName("identifyingValue")
    @Contextual
    val identifyingValue: Any,
    @SerialName("timestamp")
    val timestamp: Long? = null
)
