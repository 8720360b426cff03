/*
 * Shows consent notice titles as a clickable list whose taps are reported through
 * TopicClickListener. setItems replaces the list and refreshes every row. Binding sets the title's
 * color, bold font and icon through ViewStyler. It then tints the start and end drawables with
 * ConsentState.uiConfig's paragraph font color when one is set, and attaches a click that forwards
 * the notice's own position, listOf and id.
 */
package privacy.ui

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.ConsentNotice

import consent.ConsentState
import styling.ViewStyler

class TopicAdapter(
    private val titleTextColor: String?,
    private val listener: TopicClickListener,
    private val boldFontName: String,
) : RecyclerView.Adapter<TopicAdapter.TopicViewHolder>() {
    /**
     * Nullable but starts empty; null is counted as zero rows.
     */
    private var items: List<ConsentNotice>? = ArrayList<ConsentNotice>()

    interface TopicClickListener {
        // All three arguments are read from the ConsentNotice that was bound, not from the
        // adapter.
        fun onItemClicked(position: Int, listOfId: Int, id: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.lr_privacy_manager_item_group_child_topics, parent, false)
        return TopicViewHolder(view)
    }

    fun setItems(list: List<ConsentNotice>) {
        this.items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TopicViewHolder, i: Int) {
        val item = items?.get(i)
        // Lets link spans inside a title respond to taps.
        holder.titleView.movementMethod = LinkMovementMethod.getInstance()
        // styling
        ViewStyler.applyTextColor(holder.titleView, titleTextColor)
        holder.titleView.text = item?.title
        ViewStyler.applyFont(holder.titleView, boldFontName)
        if (item != null) {
            // Skipped for a null item, so a recycled row keeps its previous drawable.
            ViewStyler.setDrawable(holder.titleView, item.iconResource, R.drawable.lr_privacy_manager_ic_arrow_right)
        }
        // Index 0 is the start (left) drawable and index 2 the end (right) one. Each is tinted
        // only when paragraphFontColor is non-blank, and Color.parseColor throws if that string is
        // not a valid color.
        if (holder.titleView.compoundDrawables.isNotEmpty()) {
            if (holder.titleView.compoundDrawables[0] != null) {
                val startDrawable = holder.titleView.compoundDrawables[0]
                if (!ConsentState.uiConfig?.paragraphFontColor.isNullOrBlank()) {
                    DrawableCompat.setTint(DrawableCompat.wrap(startDrawable), Color.parseColor(ConsentState.uiConfig?.paragraphFontColor))
                }
            }
            if (holder.titleView.compoundDrawables[2] != null) {
                val endDrawable = holder.titleView.compoundDrawables[2]
                if (!ConsentState.uiConfig?.paragraphFontColor.isNullOrBlank()) {
                    DrawableCompat.setTint(DrawableCompat.wrap(endDrawable), Color.parseColor(ConsentState.uiConfig?.paragraphFontColor))
                }
            }
        }
        // listener
        holder.titleView.setOnClickListener { v: View? ->
            item?.apply {
                // Inside apply, position, listOf and id resolve to the notice's properties, and a
                // null item makes the click do nothing.
                listener.onItemClicked(position, listOf, id)
            }
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    class TopicViewHolder internal constructor(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The !! makes construction throw if the inflated layout lacks tvGroupName.
         */
        val titleView: TextView = itemView.findViewById(R.id.tvGroupName)!!
    }
}
