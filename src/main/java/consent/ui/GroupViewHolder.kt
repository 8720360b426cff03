/*
 * Keeps references to a group row's name text, switch, switch label and the layout around the
 * switch. All four are taken from the GroupItemBinding once, when the holder is created. Each
 * getter returns that same instance every time.
 */
package consent.ui

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import databinding.GroupItemBinding

class GroupViewHolder(itemBinding: GroupItemBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {

    private var groupNameView: TextView = itemBinding.tvGroupName
    private val groupSwitchLabel: TextView = itemBinding.tvGroupSwitch
    private val groupSwitch: SwitchCompat = itemBinding.swGroup
    private val parentSwitchLayout: ConstraintLayout = itemBinding.parentSwitch

    fun getGroupNameView(): TextView {
        return groupNameView
    }

    fun getParentSwitchLayout(): ConstraintLayout {
        return parentSwitchLayout
    }

    fun getGroupSwitch(): SwitchCompat {
        return groupSwitch
    }

    fun getGroupSwitchLabel(): TextView {
        return groupSwitchLabel
    }
}
