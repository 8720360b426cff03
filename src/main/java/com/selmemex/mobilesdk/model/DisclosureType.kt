/*
 * Kinds of disclosure; SerialName maps each constant to its lowercase serialized name, e.g.
 * "cookie" for COOKIE.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class DisclosureType {
    @SerialName("cookie")
    COOKIE,

    @SerialName("web")
    WEB,

    @SerialName("app")
    APP
}
