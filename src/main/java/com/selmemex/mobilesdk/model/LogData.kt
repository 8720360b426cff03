/*
 * Holds one log entry as a kotlinx-serializable data class, with each property mapped to a JSON
 * key of the same name. The secondary constructor builds a blank entry that callers fill in
 * afterwards.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import time.TimeUtils

/**
 * Properties are var so a blank entry can be filled in field by field. The auditId, consentString,
 * customConsentString and timestamp properties stay non-null, so the blank entry uses empty
 * strings for the three string fields.
 */
@Serializable
data class LogData(
    @SerialName("auditId")
    var auditId: String,
    @SerialName("deviceType")
    var deviceType: String?,
    @SerialName("consentData")
    var consentData: TCStringDataRequest?,
    @SerialName("configVersion")
    var configVersion: Int?,
    @SerialName("osFamily")
    var osFamily: String?,
    @SerialName("consentString")
    var consentString: String,
    @SerialName("customConsentString")
    var customConsentString: String,
    @SerialName("libraryVersion")
    var libraryVersion: String?,
    @SerialName("eventOrigin")
    var eventOrigin: String?,
    @SerialName("appId")
    var appId: String?,
    @SerialName("eventName")
    var eventName: String?,
    @SerialName("timestamp")
    var timestamp: Long
) {
    // Empty entry stamped with the current time; every field is still required when deserializing.
    constructor() : this("", null, null, null, null, "", "", null, null, null, null, TimeUtils.currentDate().time)
}
