/*
 * Binds an expandable section header and flips its arrow on tap. bindExpandableTitle sets the
 * title's text, font, accent color and right drawable. A click on the surrounding layout asks the
 * listener to show or hide the list at that position, then updates the arrow. The expanded state
 * is stored as a tag on the title view.
 */
package consent.ui

import android.view.View
import androidx.core.content.ContextCompat
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.configuration.UiConfig
import styling.ViewStyler

fun bindExpandableTitle(
    holder: ExpandableTitleViewHolder,
    regularFontName: String?,
    listener: ConsentStateListener,
    uiConfig: UiConfig?,
    name: String,
    position: Int,
    contentDescription: String,
) {

    ViewStyler.applyTextColor(holder.getTitleView(), uiConfig?.paragraphFontColor)
    holder.getTitleView().text = name
    holder.getTitleView().contentDescription = contentDescription
    ViewStyler.applyFont(holder.getTitleView(), regularFontName)
    ViewStyler.applyTextColor(holder.getTitleView(), uiConfig?.accentFontColor)
    // Re-applies the title's current right drawable (index 2) so that it is tinted with the accent
    // color.
    ViewStyler.applyEndDrawable(
        holder.getTitleView(),
        holder.getTitleView().compoundDrawables[2],
        uiConfig?.accentFontColor
    )
    // The whole title layout is the click target, and the position is captured when the row is
    // bound.
    holder.getTitleLayout().setOnClickListener {
        handleExpandClick(listener, position, holder, uiConfig, it)
    }
}

private fun handleExpandClick(
    listener: ConsentStateListener,
    position: Int,
    holder: ExpandableTitleViewHolder,
    uiConfig: UiConfig?,
    view: View
) {
    listener.onShowHideList(position)
    updateExpandIcon(holder, uiConfig)
}

// The arrow-up drawable id doubles as the tag key holding the expanded state.
private fun updateExpandIcon(holder: ExpandableTitleViewHolder, uiConfig: UiConfig?) {
    // A missing tag counts as collapsed, so the first tap shows the up arrow. The tag is then
    // inverted, for example null to true and true to false.
    if (holder.getTitleView().getTag(R.drawable.lr_privacy_manager_ic_arrow_up) != true) {
        ViewStyler.applyEndDrawable(
            holder.getTitleView(),
            ContextCompat.getDrawable(
                holder.getTitleLayout().context,
                R.drawable.lr_privacy_manager_ic_arrow_up
            ),
            uiConfig?.accentFontColor
        )
    } else {
        ViewStyler.applyEndDrawable(
            holder.getTitleView(),
            ContextCompat.getDrawable(
                holder.getTitleLayout().context,
                R.drawable.lr_privacy_manager_ic_arrow_down_white
            ),
            uiConfig?.accentFontColor
        )
    }
    setExpandedTag(holder, !(holder.getTitleView().getTag(R.drawable.lr_privacy_manager_ic_arrow_up) == true))
}

private fun setExpandedTag(holder: ExpandableTitleViewHolder, expanded: Boolean) {
    holder.getTitleView().setTag(
        R.drawable.lr_privacy_manager_ic_arrow_up,
        expanded
    )
}
