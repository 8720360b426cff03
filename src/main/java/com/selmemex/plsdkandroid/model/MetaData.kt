/*
 * A serializable metadata record whose fields are all nullable and mapped to JSON keys with
 * SerialName.
 */
package com.selmemex.plsdkandroid.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MetaData(
    @SerialName("timestamp")
    val timestamp: Long?,

    @SerialName("expiry_date")
    val expiry_date: Long?,

    @SerialName("integration_name")
    val integrationName: String?
)
