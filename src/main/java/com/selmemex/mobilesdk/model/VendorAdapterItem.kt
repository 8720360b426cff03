package com.selmemex.mobilesdk.model

/**
 * One row of the purpose details and vendors lists; type is the adapter's view type. A plain
 * class, so two rows with the same values stay two rows when one list is removed from another.
 */
class VendorAdapterItem(
    val id: Int?,
    val name: String?,
    var isTurned: Boolean?,
    val type: Int?,
    val isCustom: Boolean? = null,
    val hasPurposes: Boolean? = null,
    val isLocked: Boolean? = null,
    val contentDescription: String? = null
)
