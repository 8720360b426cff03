/*
 * Drives a mixed list of consent rows: headers, titles, expandable groups, switches, vendors, a
 * purpose block and a footer. Each VendorAdapterItem's type field picks both the layout inflated
 * in onCreateViewHolder and the binder called in onBindViewHolder. Most rows take their data from
 * the items list, but the purpose block is built from constructor values for a single item plus
 * two mutable initial switch states. updateItems changes the list in place and setItems replaces
 * it, and both redraw every row. Several binders use the context captured when the first holder is
 * created.
 */
package privacy.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig
import app.consent.util.LinkClickListener
import consent.ui.BackClickListener
import consent.ui.ConsentStateListener
import consent.ui.ExpandableTitleViewHolder
import consent.ui.FooterBinder
import consent.ui.FooterViewHolder
import consent.ui.HeaderBinder
import consent.ui.HeaderViewHolder
import consent.ui.PurposeViewHolder
import consent.ui.SwitchItemBinder
import consent.ui.ToggleViewHolder
import consent.ui.VendorItemBinder
import consent.ui.VendorItemViewHolder
import consent.ui.VendorTitleBinder
import consent.ui.VendorTitleViewHolder
import consent.ui.bindExpandableTitle
import consent.ui.bindPurposeItem
import databinding.ExpandableTitleItemBinding
import databinding.IabLayoutBinding
import databinding.OurPartnersLayoutBinding
import databinding.PurposeItemBinding
import databinding.TitleBinding
import databinding.VendorViewBinding

/**
 * itemListOf is passed unchanged to the vendor and purpose binders. The switch-visibility,
 * initial-state and locked flags only affect the TYPE_STACK_VIEW row.
 */
class PrivacyItemAdapter(
    private val itemId: Int,
    private val itemListOf: Int,
    private val title: String?,
    private val itemName: String?,
    private val itemDesc: String?,
    private val itemDescLegal: List<String>?,
    private val linkClickListener: LinkClickListener,
    private val localization: LangLocalization?,
    private val uiConfig: UiConfig?,
    private var items: MutableList<VendorAdapterItem>,
    private val switchListeners: BackClickListener,
    private val showHideListener: ConsentStateListener,
    private val regularFontName: String?,
    private val boldFontName: String?,
    private val consentSwitchVisibility: Boolean,
    private val legIntSwitchVisibility: Boolean,
    private var consentInitialState: Boolean,
    private var legIntInitialState: Boolean,
    private val isPurposeLocked: Boolean,
    private val isLegIntLocked: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * These values must match the type stored on each VendorAdapterItem. TYPE_UNKNOWN is what
     * getItemViewType returns for an item whose type is null.
     */
    companion object {
        const val TYPE_UNKNOWN = 0
        const val TYPE_VENDOR_TITLE = 1
        const val TYPE_STACK_VIEW = 2
        const val TYPE_GROUP_VIEW = 3
        const val TYPE_SWITCH_VIEW = 4
        const val TYPE_HEADER = 5
        const val TYPE_VENDOR_VIEW = 6
        const val TYPE_FOOTER = 7
        const val TYPE_VENDOR_HEADER = 8

    }

    private var context: Context? = null

    /**
     * Replaces the list reference, so later updateItems calls change the list the caller passed
     * in.
     */
    fun setItems(item: MutableList<VendorAdapterItem>) {
        items = item
        notifyDataSetChanged()
    }

    /**
     * With isAdd, inserts the whole batch at position. For example, with 5 items, position 2 and 3
     * new items, the new ones take indices 2 to 4 and the old items from index 2 move to 5 to 7. A
     * position equal to the size appends. Without isAdd, every element equal to an entry of list
     * is removed and position is ignored.
     */
    fun updateItems(list: List<VendorAdapterItem>, isAdd: Boolean, position: Int) {
        if (isAdd) {
            if (position <= items.size) {
                items.addAll(position, list)
            } else {
                items.addAll(maxOf(items.size - 1, 0), list)
            }
        } else {
            items.removeAll(list)
        }
        // Redraws every row, because inserts and removals are not reported as ranges.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder's view type, so the cast in each branch matches the holder
        // onCreateViewHolder built for that type. TYPE_UNKNOWN has no branch here, so its row is
        // left unbound.
        when (holder.itemViewType) {
            TYPE_GROUP_VIEW -> {
                // A missing name, id or content description is bound as an empty string, 0 and an
                // empty string.
                bindExpandableTitle(
                    holder as ExpandableTitleViewHolder,
                    boldFontName,
                    showHideListener,
                    uiConfig,
                    items[position].name ?: "",
                    items[position].id ?: 0,
                    items[position].contentDescription ?: ""
                )
            }

            TYPE_HEADER -> {
                HeaderBinder.bind(holder as HeaderViewHolder, items[position], regularFontName)
            }

            TYPE_VENDOR_TITLE -> {
                // The body joins the item name, the html_break_point string resource and the
                // legitimate interest note into one string for the binder. The title comes from
                // the constructor, not from the item.
                VendorTitleBinder.bind(
                    title,
                    (items[position].name ?: "") + context?.getString(R.string.html_break_point) + (localization?.legitimateInterestNote
                        ?: ""),
                    holder as VendorTitleViewHolder,
                    regularFontName,
                    uiConfig,
                    linkClickListener
                )
            }

            TYPE_VENDOR_VIEW -> {
                // A null isTurned is bound as off.
                VendorItemBinder.bind(
                    holder as VendorItemViewHolder,
                    items[position],
                    position,
                    regularFontName,
                    items[position].isTurned ?: false,
                    itemListOf
                )
            }

            TYPE_SWITCH_VIEW -> {
                SwitchItemBinder.bind(
                    holder as ToggleViewHolder,
                    items[position],
                    position,
                    regularFontName,
                    items[position].isTurned ?: false
                )
            }

            TYPE_STACK_VIEW -> {

                holder as PurposeViewHolder
                // The item at position is not read here. The row is built entirely from
                // constructor values and the current initial states, so every TYPE_STACK_VIEW row
                // shows the same content.
                bindPurposeItem(
                    itemListOf,
                    itemName,
                    itemDesc,
                    itemDescLegal?.joinToString(separator = "\n") {
                        "     \u2022     ".trim() + " " + it
                    },
                    holder,
                    context!!,
                    regularFontName,
                    boldFontName,
                    switchListeners,
                    localization,
                    uiConfig,
                    consentSwitchVisibility,
                    legIntSwitchVisibility,
                    consentInitialState,
                    legIntInitialState,
                    isPurposeLocked, isLegIntLocked
                )
            }
            // Uses the same holder and binder as TYPE_HEADER, so the two types differ only in
            // their id.
            TYPE_VENDOR_HEADER -> {
                HeaderBinder.bind(holder as HeaderViewHolder, items[position], regularFontName)
            }
            TYPE_FOOTER -> {
                // The footer's content comes from the UI config and the context, not from the item
                // at position.
                FooterBinder.bind(
                    holder as FooterViewHolder, context!!, regularFontName, uiConfig, false
                )
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Stored here for the stack and footer bind branches, which need a non-null Context.
        context = parent.context

        val layoutInflater = LayoutInflater.from(parent.context)

        val viewHolder: RecyclerView.ViewHolder = when (viewType) {
            TYPE_VENDOR_TITLE -> {
                VendorTitleViewHolder(TitleBinding.inflate(layoutInflater, parent, false))
            }

            TYPE_STACK_VIEW -> {
                PurposeViewHolder(PurposeItemBinding.inflate(layoutInflater, parent, false))
            }

            TYPE_GROUP_VIEW -> {
                ExpandableTitleViewHolder(
                    ExpandableTitleItemBinding.inflate(
                        layoutInflater,
                        parent,
                        false
                    )
                )
            }

            TYPE_SWITCH_VIEW -> {
                ToggleViewHolder(VendorViewBinding.inflate(layoutInflater, parent, false))
            }

            TYPE_HEADER -> {
                HeaderViewHolder(OurPartnersLayoutBinding.inflate(layoutInflater, parent, false))

            }

            TYPE_VENDOR_VIEW -> {
                VendorItemViewHolder(VendorViewBinding.inflate(layoutInflater, parent, false))
            }

            TYPE_FOOTER -> {
                FooterViewHolder(IabLayoutBinding.inflate(layoutInflater, parent, false))
            }
            TYPE_VENDOR_HEADER -> {
                HeaderViewHolder(OurPartnersLayoutBinding.inflate(layoutInflater, parent, false))
            }
            else -> {
                // TYPE_UNKNOWN and any unlisted type inflate the switch-group parent layout and
                // wrap it as an expandable title holder. onBindViewHolder does not handle these
                // types.
                ExpandableTitleViewHolder(ExpandableTitleItemBinding.bind(layoutInflater.inflate(R.layout.lr_privacy_manager_switch_group_parent,
                    parent,
                    false)))
            }
        }
        return viewHolder
    }

    /**
     * Only stores the value, which takes effect the next time the purpose row is bound, because
     * nothing is notified here.
     */
    fun setConsentInitialState(value: Boolean) {
        consentInitialState = value
    }

    fun setLegIntInitialState(value: Boolean) {
        legIntInitialState = value
    }

    override fun getItemCount(): Int {

        return items.size
    }

    /**
     * A null type maps to TYPE_UNKNOWN.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type ?: TYPE_UNKNOWN
    }
}
