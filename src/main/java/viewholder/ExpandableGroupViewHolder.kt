/*
 * A RecyclerView.ViewHolder with empty expand and collapse hooks that subclasses may override.
 */
package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ExpandableGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun onGroupExpanded() {}

    open fun onGroupCollapsed() {}
}
