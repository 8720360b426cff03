package com.selmemex.mobilesdk.ui.expandablelist.model

/**
 * A group of an expandable list: a title with its child items.
 */
open class ExpandableGroup<T>(val title: String?, val items: List<T>) {
    val itemCount: Int get() = items.size
}
