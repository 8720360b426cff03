/*
 * Gives expandable category adapters a shared way to rebuild the inherited expandableList state so
 * groups reopen as their Category objects record. Every group must be a Category.
 */
package privacy.ui

import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.ui.expandablelist.model.ExpandableGroup
import expandable.ExpandableRecyclerAdapter
import viewholder.ExpandableChildViewHolder
import viewholder.ExpandableGroupViewHolder

abstract class BaseExpandableCategoryAdapter<GVH : ExpandableGroupViewHolder, CVH : ExpandableChildViewHolder>(
    groups: List<ExpandableGroup<*>>
) : ExpandableRecyclerAdapter<GVH, CVH>(groups) {
    // Rebuilds the adapter's expanded-state array from each category's own expanded flag.
    fun saveExpandedStates() {
        expandableList.expandedGroupIndexes = BooleanArray(getGroups().size)
        val size = getGroups().size

        for (i in 0 until size) {
            // A group of any other type makes this cast throw ClassCastException.
            val group = getGroups()[i] as Category
            expandableList.expandedGroupIndexes[i] = group.isExpanded
        }
    }
}
