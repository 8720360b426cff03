package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.ui.expandablelist.model.ExpandableGroup

/**
 * A titled group of the privacy screens with its descriptions as children. A topic may list the
 * consent notices, a stack its purposes' categories, and the audit group shows the audit id.
 */
class Category(
    title: String,
    icon: Int,
    descriptions: MutableList<Description>,
    var isSelected: Boolean = false,
    var isExpanded: Boolean = false,
    var isVisible: Boolean = true,
    val isStack: Boolean = false,
    val noticeList: List<ConsentNotice> = emptyList(),
    val stackDetailsList: List<Category> = emptyList(),
    val isAudit: Boolean = false
) : ExpandableGroup<Description>(title, descriptions) {
    val name: String get() = title.orEmpty()
    val iconResource: Int = icon
    val childItems: List<Description> get() = items
}
