/*
 * Holds optional UI settings, such as button visibility, dialog toggles, title alignment and a
 * custom font, as a serializable data class whose nullable fields let null stand for a value that
 * was not given.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * During kotlinx decoding, any key missing from the input keeps its default, so the three fields
 * declared as true stay true and every other field stays null.
 */
@Serializable
data class GlobalUIConfig(
    var acceptBtnVisibility: Boolean? = null,
    var acceptAllDialogEnabled: Boolean? = null,
    var saveAndExitDialogEnabled: Boolean? = null,
    var saveAndExitEnabled: Boolean? = null,
    var denyBtnVisibility: Boolean? = null,
    var denyAllDialogEnabled: Boolean? = null,
    var denyAllAction: Int? = null,
    var denyRestrictions: Int? = null,
    var headerShowCloseBtn: Boolean? = true,
    var closeDialogEnabledOnNotice: Boolean? = true,
    var closeDialogEnabledOnManager: Boolean? = true,
    var headerShowLogo: Boolean? = null,
    var closeDialogEnabled: Boolean? = null,
    var titleAlignment: String? = null,
    var rejectAllFirstLayerVisibility: Boolean? = null,
    var rejectAllSecondLayerVisibility: Boolean? = null,
    var backToNoticeVisibility: Boolean? = null,
    var androidCustomFont: CustomFontConfiguration? = null,
)
