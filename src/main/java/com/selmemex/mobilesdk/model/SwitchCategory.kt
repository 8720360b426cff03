/*
 * Describes one toggle category; only isTurned is mutable, so its on state changes in place.
 */
package com.selmemex.mobilesdk.model

data class SwitchCategory(
    val id: Int,
    val name: String?,
    val iconResource: Int,
    var isTurned: Boolean,
    val showSwitch: Boolean,
    val type: Int,
    val isCustom: Boolean = false,
    val isLocked: Boolean = false
)
