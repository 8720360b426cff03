/*
 * Holds the title text and its enclosing layout from an expandable-title row binding, exposed
 * through getters for bindExpandableTitle.
 */
package consent.ui

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import databinding.ExpandableTitleItemBinding

class ExpandableTitleViewHolder(itemBinding: ExpandableTitleItemBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {
    private var titleView: TextView = itemBinding.tvExpandTitle
    private var titleLayout: ConstraintLayout = itemBinding.pmPdFirstExpandableTitle

    fun getTitleLayout() = titleLayout
    fun getTitleView(): TextView = titleView
}
