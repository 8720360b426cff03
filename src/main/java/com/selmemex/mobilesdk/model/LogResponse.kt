/*
 * Reads a log response whose capitalized SequenceNumber and ShardId keys map to nullable strings.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LogResponse(
    @SerialName("SequenceNumber")
    val sequenceNumber: String?,
    @SerialName("ShardId")
    val shardId: String?,
)
