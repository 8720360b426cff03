/*
 * Stateless binders that fill one row type each from a VendorAdapterItem or plain strings. Colours
 * and texts come mostly from ConsentState. The switch binders detach the old listener, set the
 * checked state and then attach a new listener that captures the row's position. This order keeps
 * a recycled holder from firing a callback for another row's state.
 */
package consent.ui

import android.content.Context
import android.view.View
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.UiConfig
import app.consent.util.LinkClickListener
import consent.ConsentState
import styling.ViewStyler

/**
 * The colour comes from ConsentState.uiConfig, not from a passed configuration.
 */
object HeaderBinder {
    fun bind(holder: HeaderViewHolder, item: VendorAdapterItem, fontName: String?) {
        holder.titleView.text = item.name
        ViewStyler.applyFont(holder.titleView, fontName)
        ViewStyler.applyTextColor(holder.titleView, ConsentState.uiConfig?.paragraphFontColor)
    }
}

object FooterBinder {
    fun bind(holder: FooterViewHolder, context: Context, fontName: String?, uiConfig: UiConfig?, hidden: Boolean) {
        // Hiding only changes visibility; the text and styling are still applied.
        holder.explanationView.visibility = if (hidden) View.GONE else View.VISIBLE
        holder.explanationView.text = ConsentState.langLocalization?.iabExplanation
        ViewStyler.applyFont(holder.explanationView, fontName)
        ViewStyler.applyTextColor(holder.explanationView, uiConfig?.paragraphFontColor)
    }
}

object VendorTitleBinder {
    /**
     * The title is hidden when null or empty. The description is rendered as HTML, and its link
     * taps go to linkClickListener.
     */
    fun bind(title: String?, description: String, holder: VendorTitleViewHolder, fontName: String?, uiConfig: UiConfig?, linkClickListener: LinkClickListener) {
        holder.titleView.text = title
        holder.titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.descriptionView.setHTMLText(description)
        holder.descriptionView.setLinkClickListener(linkClickListener)
        ViewStyler.applyFont(holder.descriptionView, fontName)
        ViewStyler.applyTextColor(holder.titleView, uiConfig?.tabTitleFontColor)
        ViewStyler.applyTextColor(holder.descriptionView, uiConfig?.paragraphFontColor)
        ViewStyler.applyLinkColor(holder.descriptionView, uiConfig?.accentFontColor)
    }
}

/** Name and state (always on, on or off) of a publisher or vendor row. */
object SwitchItemBinder {
    fun bind(holder: ToggleViewHolder, item: VendorAdapterItem, position: Int, fontName: String?, isTurned: Boolean) {
        val localization = ConsentState.langLocalization
        holder.nameView.text = item.name
        // Locked wins over isTurned, so a locked row reads "always on" even when turned off.
        holder.stateView.text = when {
            item.isLocked == true -> localization?.alwaysOn
            isTurned -> localization?.on
            else -> localization?.off
        }
        listOf(holder.nameView, holder.stateView).forEach {
            ViewStyler.applyFont(it, fontName)
            ViewStyler.applyTextColor(it, ConsentState.uiConfig?.paragraphFontColor)
        }
    }
}

/** A vendor row; IAB vendors are marked with an asterisk like the purposes. */
object VendorItemBinder {
    fun bind(holder: VendorItemViewHolder, item: VendorAdapterItem, position: Int, fontName: String?, isTurned: Boolean, listOf: Int) {
        SwitchItemBinder.bind(holder, item, position, fontName, isTurned)
        // Only an explicit false gets the asterisk; a null isCustom leaves the plain name set by
        // SwitchItemBinder.
        if (item.isCustom == false) holder.nameView.text = holder.itemView.context.getString(R.string.asterisk, item.name)
    }
}

object VendorSwitchBinder {
    fun bind(holder: GroupViewHolder, listener: SwitchListener, item: VendorAdapterItem, position: Int, context: Context, fontName: String) {
        val name = holder.getGroupNameView()
        name.text = if (item.isCustom == false) context.getString(R.string.asterisk, item.name) else item.name
        // Falls back to the visible name when the item has no description of its own.
        name.contentDescription = item.contentDescription ?: item.name
        name.setOnClickListener { listener.onItemClicked(position) }
        val switch = holder.getGroupSwitch()
        // Without detaching first, setting isChecked would call the listener left from the row's
        // previous binding.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = item.isTurned == true
        // The switch is hidden when the item has no purposes or is locked; null in either field
        // keeps it visible.
        switch.visibility = if (item.hasPurposes == false || item.isLocked == true) View.GONE else View.VISIBLE
        switch.setOnCheckedChangeListener { _, isChecked -> listener.onSwitchClicked(position, isChecked) }
        ViewStyler.tintSwitch(switch, ViewStyler.isDarkMode(context), context)
        // Locked rows show the always-on label in place of the hidden switch; other rows show an
        // empty label.
        holder.getGroupSwitchLabel().text = if (item.isLocked == true) ConsentState.langLocalization?.alwaysOn else ""
        listOf(name, holder.getGroupSwitchLabel()).forEach {
            ViewStyler.applyFont(it, fontName)
            ViewStyler.applyTextColor(it, ConsentState.uiConfig?.paragraphFontColor)
        }
    }
}

object PublisherBinder {
    fun bind(holder: PublisherViewHolder, listener: PublisherListener, item: VendorAdapterItem, context: Context, position: Int, fontName: String) {
        val localization = ConsentState.langLocalization
        holder.consentAllView.text = localization?.consent
        holder.thirdPartyView.text = localization?.thirdPartyVendors
        holder.nameView.text = item.name
        holder.nameView.setOnClickListener { listener.onPublisherClicked() }
        holder.switchView.setOnCheckedChangeListener(null)
        holder.switchView.isChecked = item.isTurned == true
        holder.switchView.visibility = if (item.hasPurposes == false || item.isLocked == true) View.GONE else View.VISIBLE
        // The publisher callback carries no position, since the list has at most one publisher
        // row.
        holder.switchView.setOnCheckedChangeListener { _, isChecked -> listener.onPublisherSwitchClicked(isChecked) }
        ViewStyler.tintSwitch(holder.switchView, ViewStyler.isDarkMode(context), context)
        holder.switchLabel.text = if (item.isLocked == true) localization?.alwaysOn else ""
        listOf(holder.consentAllView, holder.thirdPartyView, holder.nameView, holder.switchLabel).forEach {
            ViewStyler.applyFont(it, fontName)
            ViewStyler.applyTextColor(it, ConsentState.uiConfig?.paragraphFontColor)
        }
    }
}
