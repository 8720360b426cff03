/*
 * Shows one data-retention card in a RecyclerView, present only after setDataRetention supplies a
 * non-null value. Binding styles the card and shows a bold-prefixed standard retention line when
 * stdRetention exists. It also turns purpose and special-purpose retention entries into sorted
 * SwitchCategory rows for a nested CategoryListAdapter, and tapping the title shows or hides that
 * nested list. The context is captured in onCreateViewHolder, so it must run before binding or
 * toggling, both of which dereference it with !!.
 */
package privacy.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.DataRetention
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.model.configuration.LangLocalization

import consent.ConsentState
import databinding.DataRetentionPeriodItemBinding
import styling.ViewStyler

class DataRetentionAdapter(
    private val paragraphFontColor: String?,
    private val boldFontName: String,
    private val regularFontName: String,
    private val secondaryBackgroundColor: String?,
    private val localization: LangLocalization?,
    private val language: String
) : RecyclerView.Adapter<DataRetentionAdapter.ViewHolder>() {

    /**
     * Null until onCreateViewHolder runs; onBindViewHolder and toggleExpand read it with !!.
     */
    private var context: Context? = null
    private var dataRetention: DataRetention? = null
    /**
     * Replaced by a new instance on every bind that produces purpose rows.
     */
    private var purposesAdapter: CategoryListAdapter? = null

    /**
     * Only the label is bold: boldText "Standard", normalText "30", days "days" gives "Standard:
     * 30 days" with characters 0 to 7 bold.
     */
    private fun buildBoldPrefixText(boldText: String, normalText: String, days: String?): SpannableString {
        val spannableString = SpannableString("$boldText: $normalText $days")
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, boldText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * The arrow follows the new visibility, so an expanded list gets the up arrow and a collapsed
     * one the down arrow; only the adapter's context is used from the extra parameters.
     */
    private fun toggleExpand(holder: ViewHolder, adapter: DataRetentionAdapter, view: View?) {
        holder.purposesRecycler.visibility =
            if (holder.purposesRecycler.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        val arrowId =
            if (holder.purposesRecycler.visibility == View.VISIBLE)
                R.drawable.lr_privacy_manager_ic_arrow_up
            else
                R.drawable.lr_privacy_manager_ic_arrow_down_white
        ViewStyler.applyEndDrawable(
            holder.expandTitleView,
            ContextCompat.getDrawable(adapter.context!!, arrowId),
            ConsentState.uiConfig?.accentFontColor
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        this.context = parent.context
        return ViewHolder(
            DataRetentionPeriodItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * A null value makes getItemCount return 0, so the card disappears on refresh.
     */
    fun setDataRetention(dataRetention: DataRetention?) {
        this.dataRetention = dataRetention
        notifyDataSetChanged()
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Stays empty when dataRetention is null or has no entries, which hides the expandable
        // title below.
        val purposeInfo = arrayListOf<SwitchCategory>()
        dataRetention?.also { mDataRetention ->
            ViewStyler.applyTextColor(holder.standardRetentionView, paragraphFontColor)
            ViewStyler.applyTextColor(holder.expandTitleView, paragraphFontColor)
            ViewStyler.applyFont(holder.standardRetentionView, boldFontName)
            ViewStyler.applyFont(holder.expandTitleView, boldFontName)
            // The fill colour is applied only when the background's current drawable is a
            // GradientDrawable; any other background is left unchanged.
            val gradientDrawable =
                holder.itemContainer.background?.current as? GradientDrawable
            gradientDrawable?.let { ViewStyler.setFillColor(it, secondaryBackgroundColor) }

            // VISIBLE is set again in the else branch because a recycled holder may have been
            // hidden by an earlier bind.
            if (mDataRetention.stdRetention == null) {
                holder.standardRetentionView.visibility = View.GONE
            } else {
                holder.standardRetentionView.text = buildBoldPrefixText(
                    localization?.standardRetentionPeriod ?: "",
                    mDataRetention.stdRetention.toString(), localization?.days ?: ""
                )
                holder.standardRetentionView.visibility = View.VISIBLE
            }

            // Each entry pairs a string id with a day count and is sorted by numeric id. Its name
            // comes from the vendor list's purpose with the same id, translated and trimmed, or is
            // empty if none matches. toInt throws NumberFormatException for a non-numeric id. The
            // styled text is flattened with toString, so bold is lost in these rows.
            mDataRetention.purposes?.also { retentionPurposes ->
                retentionPurposes.toList().sortedWith(PurposeIdComparator())
                    .forEach { retention ->
                        purposeInfo.add(
                            SwitchCategory(
                                1,
                                buildBoldPrefixText(
                                    ConsentState.vendorList?.purposesList?.find { it.id == retention.first.toInt() }
                                        ?.getTranslated(language)?.name?.trim() ?: "",
                                    retention.second.toInt().toString(), localization?.days ?: ""
                                ).toString(), 0, false, false, 104
                            )
                        )
                    }
            }
            // Built like the purpose rows but from the special-purpose list, so all special
            // purposes come after every ordinary purpose, each group ordered by id.
            mDataRetention.specialPurposes?.also { specialPurposes ->
                specialPurposes.toList().sortedWith(SpecialPurposeIdComparator())
                    .forEach { retention ->
                        purposeInfo.add(
                            SwitchCategory(
                                1,
                                buildBoldPrefixText(
                                    ConsentState.vendorList?.specialPurposesList?.find { it.id == retention.first.toInt() }
                                        ?.getTranslated(language)?.name?.trim() ?: "",
                                    retention.second.toInt().toString(), localization?.days ?: ""
                                ).toString(), 0, false, false, 104
                            )
                        )
                    }
            }
        }
        // The title, arrow and nested list are set up only when at least one row was built.
        if (purposeInfo.isNotEmpty()) {
            holder.expandTitleView.text = localization?.purposesAndSpecialPurposes ?: ""
            ViewStyler.applyEndDrawable(
                holder.expandTitleView,
                ContextCompat.getDrawable(context!!, R.drawable.lr_privacy_manager_ic_arrow_down_white),
                ConsentState.uiConfig?.accentFontColor
            )
            // Setting the listener on each bind replaces the previous one, so a holder keeps a
            // single click handler.
            holder.expandTitleRoot.setOnClickListener {
                toggleExpand(
                    holder,
                    this, it
                )
            }
            purposesAdapter = CategoryListAdapter(
                null, paragraphFontColor,
                boldFontName = boldFontName, regularFontName = regularFontName
            )
            holder.purposesRecycler.layoutManager = LinearLayoutManager(context)
            holder.purposesRecycler.adapter = purposesAdapter
            // Each bind starts collapsed, which matches the down arrow set above; the first tap in
            // toggleExpand then expands it.
            holder.purposesRecycler.visibility = View.GONE
            holder.purposesRecycler.setHasFixedSize(false)
            // Disabling nested scrolling lets the outer list handle scroll gestures for the nested
            // rows.
            holder.purposesRecycler.isNestedScrollingEnabled = false
            purposesAdapter?.setCategories(purposeInfo)
            holder.expandTitleView.visibility = View.VISIBLE
        } else {
            holder.expandTitleView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        // There is never more than one card.
        return if (dataRetention != null) 1 else 0
    }

    /**
     * Caches the card's views from the inflated binding so each bind does not have to look them
     * up.
     */
    class ViewHolder(itemBinding: DataRetentionPeriodItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        val itemContainer: ConstraintLayout = itemBinding.clDataRetentionItem
        val standardRetentionView: TextView = itemBinding.tvStandardRetentionPeriod
        val expandTitleView: TextView = itemBinding.purposesExpandableTitle.tvExpandTitle
        val expandTitleRoot: View = itemBinding.purposesExpandableTitle.root
        val purposesRecycler: RecyclerView = itemBinding.rvPurposesGroup
    }
}
