/*
 * Immutable answer to a TCF ping, holding CMP load state, status strings and version numbers.
 */
package com.selmemex.mobilesdk.model.tcfcommands

data class PingReturn(
    val gdprApplies: Boolean?,
    val cmpLoaded: Boolean,
    val cmpStatus: String?,
    val displayStatus: String?,
    val apiVersion: String?,
    val cmpVersion: Int?,
    val cmpId: Int?,
    val gvlVersion: Int?,
    val tcfPolicyVersion: Int?,
)
