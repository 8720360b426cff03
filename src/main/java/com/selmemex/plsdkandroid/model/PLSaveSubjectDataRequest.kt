/*
 * Serializable request holding a map of JSON values keyed by string, an API key, an identifying
 * field and an optional timestamp.
 */
package com.selmemex.plsdkandroid.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The timeStamp property is written and read under the JSON key timestamp, and its value may be
 * null.
 */
@Serializable
data class PLSaveSubjectDataRequest(
    val data: Map<String, JsonElement>,
    val apiKey: String,
    val identifyingField: String,
    @SerialName("timestamp") val timeStamp: Long?,
)
