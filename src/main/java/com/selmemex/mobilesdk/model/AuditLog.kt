package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * The body of an audit-log post: the stored log entry.
 */
@Serializable
data class AuditLog(val data: LogData)
