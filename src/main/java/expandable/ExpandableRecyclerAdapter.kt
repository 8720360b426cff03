/*
 * Maps each flat RecyclerView position to either a group row or one of its child rows, using one
 * expanded flag per group held in ExpandableList. getItemCount, getItemViewType and
 * onBindViewHolder all go through ExpandableList, whose position lookup walks the groups from the
 * first one, so each lookup grows with the number of groups. A click on a group row flips that
 * group's flag and then reports its child rows as inserted or removed right after the row.
 * Subclasses create and bind the holders, and the casts in onBindViewHolder assume that group rows
 * were given a GVH and child rows a CVH.
 */
package expandable

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ui.expandablelist.model.ExpandableGroup
import viewholder.ExpandableChildViewHolder
import viewholder.ExpandableGroupViewHolder

/**
 * A RecyclerView adapter over groups that open and close on a click of their row. Flat positions
 * count each group row and, while it is expanded, the rows of its items right after it.
 */
abstract class ExpandableRecyclerAdapter<GVH : ExpandableGroupViewHolder, CVH : ExpandableChildViewHolder>(
    groups: List<ExpandableGroup<*>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ExpandableList(val groups: List<ExpandableGroup<*>>) {
        /**
         * One flag per group, indexed like groups and all false at first, so every group starts
         * collapsed.
         */
        var expandedGroupIndexes = BooleanArray(groups.size)

        /**
         * Rows a group takes up: 1 for its own row, plus its itemCount while expanded; for
         * example, an expanded group of 3 items takes 4 rows.
         */
        fun size(group: Int) = if (expandedGroupIndexes[group]) groups[group].itemCount + 1 else 1

        // (group index, child index or -1 for the group row) of a flat position
        fun position(flat: Int): Pair<Int, Int> {
            // Example: a collapsed group followed by an expanded group of 3 items; flat 3 passes
            // group 0 (left becomes 2), then 2 < 4 gives (1, 1), the second child of group 1.
            var left = flat
            for (group in groups.indices) {
                val size = size(group)
                if (left < size) return group to left - 1
                left -= size
            }
            // Reached when flat is at or past the total row count, and on every call while the
            // group list is empty.
            throw IndexOutOfBoundsException("Flat position $flat")
        }

        /**
         * Flat position of a group's own row, the sum of the rows of all groups before it; group 0
         * is always at 0.
         */
        fun flatPosition(group: Int) = (0 until group).sumOf { size(it) }
    }

    val expandableList = ExpandableList(groups)

    fun getGroups(): List<ExpandableGroup<*>> = expandableList.groups

    abstract fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): GVH

    abstract fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): CVH

    abstract fun onBindChildViewHolder(holder: CVH?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int)

    abstract fun onBindGroupViewHolder(holder: GVH?, flatPosition: Int, group: ExpandableGroup<*>?)

    override fun getItemCount() = expandableList.groups.indices.sumOf { expandableList.size(it) }

    /**
     * A child index of -1 marks a group row, so GROUP and CHILD are the only view types this
     * adapter produces.
     */
    override fun getItemViewType(position: Int) = if (expandableList.position(position).second < 0) GROUP else CHILD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == GROUP) onCreateGroupViewHolder(parent, viewType).also { holder ->
            holder.itemView.setOnClickListener { toggleGroup(holder) }
        } else onCreateChildViewHolder(parent, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (group, child) = expandableList.position(position)
        if (child < 0) {
            onBindGroupViewHolder(holder as GVH, position, expandableList.groups[group])
            if (expandableList.expandedGroupIndexes[group]) holder.onGroupExpanded() else holder.onGroupCollapsed()
        } else {
            onBindChildViewHolder(holder as CVH, position, expandableList.groups[group], child)
        }
    }

    private fun toggleGroup(holder: GVH) {
        // Ignores clicks on a holder that no longer has an adapter position, such as one being
        // removed.
        val flat = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return
        val group = expandableList.position(flat).first
        val count = expandableList.groups[group].itemCount
        // The flag changes before the notify call, so getItemCount already counts or drops the
        // children when RecyclerView asks for them.
        val expanded = !expandableList.expandedGroupIndexes[group]
        expandableList.expandedGroupIndexes[group] = expanded
        if (expanded) {
            holder.onGroupExpanded()
            // Children sit right after their group row, so the changed range starts at flat + 1
            // and spans the group's itemCount rows.
            notifyItemRangeInserted(flat + 1, count)
        } else {
            holder.onGroupCollapsed()
            notifyItemRangeRemoved(flat + 1, count)
        }
    }

    companion object {
        const val GROUP = 2
        const val CHILD = 1
    }
}
