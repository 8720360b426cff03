/*
 * Serializable request pairing required core TC string data with three optional segments that may
 * be null.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class TCStringDataRequest(
    val core: CoreTCStringData,
    val oobAllowed: OOBTCStringData?,
    val oobDisclosed: OOBTCStringData?,
    val publisherTCData: PublisherTCStringData?
)
