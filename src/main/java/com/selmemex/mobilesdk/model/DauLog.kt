package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * One daily-active-user record: which app, configuration and vendor list the device used today.
 */
@Serializable
data class DauLog(
    val auditId: String?,
    val appId: String?,
    val configVersion: Int?,
    val vendorListVersion: Int?,
    val gdprApplies: Int?,
    val osFamily: String,
    val timestamp: Long
)
