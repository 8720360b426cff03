/*
 * Shows the vendor screen as a list made of a title row, publisher rows, switchable vendor group
 * rows and a footer, choosing the layout and binder from each item's type field. The title text is
 * read from the shared ConsentState localization at bind time, while the UI config and font come
 * from the constructor. Publisher and switch events reach the listener objects passed in, through
 * the binders that receive them. The group, publisher and footer branches use the context captured
 * in onCreateViewHolder.
 */
package privacy.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.UiConfig
import app.consent.util.LinkClickListener
import consent.ConsentState
import consent.ui.FooterBinder
import consent.ui.FooterViewHolder
import consent.ui.GroupViewHolder
import consent.ui.PublisherBinder
import consent.ui.PublisherListener
import consent.ui.PublisherViewHolder
import consent.ui.SwitchListener
import consent.ui.VendorSwitchBinder
import consent.ui.VendorTitleBinder
import consent.ui.VendorTitleViewHolder
import databinding.GroupItemBinding
import databinding.IabLayoutBinding
import databinding.PublisherItemBinding
import databinding.TitleBinding

class VendorAdapter(
    private var items: List<VendorAdapterItem>,
    private val publisherListener: PublisherListener,
    private val switchListener: SwitchListener,
    private val regularFontName: String,
    private val uiConfig: UiConfig,
    private val linkClickListener: LinkClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_VENDOR_TITLE = 1
        const val TYPE_PUBLISHER = 2
        const val TYPE_GROUP = 3
        const val TYPE_FOOTER = 4
    }

    /**
     * Null until the first holder is created.
     */
    private var context: Context? = null

    /**
     * Only swaps the list reference and does not call notify, so the rows redraw only after the
     * caller notifies or the view rebinds.
     */
    fun setItems(item: List<VendorAdapterItem>) {
        items = item
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // The body joins the item name, the html_break_point string resource and the
            // legitimate interest note. A missing title or note becomes empty.
            TYPE_VENDOR_TITLE -> VendorTitleBinder.bind(
                ConsentState.langLocalization?.vendorsTitle ?: "",
                (items[position].name
                    ?: "") + context?.getString(R.string.html_break_point) + ConsentState.langLocalization?.legitimateInterestNote.orEmpty(),
                holder as VendorTitleViewHolder,
                regularFontName,
                uiConfig,
                linkClickListener
            )

            TYPE_GROUP -> VendorSwitchBinder.bind(
                holder as GroupViewHolder,
                switchListener,
                items[position],
                position,
                context!!,
                regularFontName
            )

            TYPE_PUBLISHER -> PublisherBinder.bind(
                holder as PublisherViewHolder,
                publisherListener,
                items[position],
                context!!,
                position,
                regularFontName
            )

            TYPE_FOOTER -> FooterBinder.bind(
                holder as FooterViewHolder,
                context!!,
                regularFontName,
                uiConfig,
                false
            )

            else -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context

        val layoutInflater = LayoutInflater.from(parent.context)

        // Any type other than the three listed, including TYPE_FOOTER, inflates the footer layout.
        return when (viewType) {
            TYPE_VENDOR_TITLE -> {
                VendorTitleViewHolder(TitleBinding.inflate(layoutInflater, parent, false))
            }

            TYPE_GROUP -> {
                GroupViewHolder(GroupItemBinding.inflate(layoutInflater, parent, false))
            }

            TYPE_PUBLISHER -> {
                PublisherViewHolder(PublisherItemBinding.inflate(layoutInflater, parent, false))
            }

            else -> {
                FooterViewHolder(IabLayoutBinding.inflate(layoutInflater, parent, false))
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null type is treated as the title, so an untyped item is inflated and bound as the vendor
     * title row.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type ?: TYPE_VENDOR_TITLE
    }
}
