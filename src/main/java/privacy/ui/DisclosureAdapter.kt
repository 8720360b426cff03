/*
 * Renders a list of storage disclosures as RecyclerView rows, each showing labelled lines for
 * identifier, storage type, cookie refresh, maximum age and domain, plus an expandable nested list
 * of purpose names. setItems replaces the list and redraws every row. onBindViewHolder does three
 * things: it styles each row with the constructor's colors and fonts, hides any line whose value
 * is missing, and builds a CategoryListAdapter from purpose ids looked up in
 * ConsentState.vendorList. The context captured in onCreateViewHolder is later read with !! for
 * drawables and the layout manager, so binding relies on a holder having been created first.
 * Labels come from localization, falling back to empty strings.
 */
package privacy.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.DisclosureType
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.model.configuration.LangLocalization

import consent.ConsentState
import databinding.DisclosureItemBinding
import app.consent.util.DurationFormatter
import styling.ViewStyler

import java.util.Locale

internal class DisclosureAdapter(
    private val paragraphFontColor: String?,
    private val boldFontName: String,
    private val regularFontName: String,
    private val secondaryBackgroundColor: String?,
    private val localization: LangLocalization?,
    private val language: String,
) : RecyclerView.Adapter<DisclosureAdapter.DisclosureViewHolder>() {
    /**
     * Starts empty rather than null; getItemCount still treats null as zero rows.
     */
    private var items: List<Disclosure>? = emptyList<Disclosure>()
    /**
     * Only assigned in onCreateViewHolder; binding a row that has purposes dereferences it with
     * !!, so it must already be set.
     */
    private var context: Context? = null
    /**
     * Overwritten on every bind that has purposes, so it only refers to the most recently built
     * nested adapter; each row's RecyclerView keeps its own.
     */
    private var switchAdapter: CategoryListAdapter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DisclosureViewHolder {
        this.context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        return DisclosureViewHolder(DisclosureItemBinding.inflate(inflater, parent, false))
    }

    fun setItems(list: List<Disclosure>) {
        this.items = list
        // No diffing is done, so every visible row is rebound.
        notifyDataSetChanged()
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onBindViewHolder(holder: DisclosureViewHolder, i: Int) {
        // On a null result the purposes header is hidden and the rest of the recycled row keeps
        // whatever it showed before.
        val disclosure = items?.get(i)
        val purposes = ArrayList<SwitchCategory>()
        if (disclosure == null) {
            holder.expandTitleView.visibility = View.GONE
            return
        }
        ViewStyler.applyTextColor(holder.identifierView, paragraphFontColor)
        ViewStyler.applyTextColor(holder.storageTypeView, paragraphFontColor)
        ViewStyler.applyTextColor(holder.maxStorageView, paragraphFontColor)
        ViewStyler.applyTextColor(holder.refreshCookieView, paragraphFontColor)
        ViewStyler.applyTextColor(holder.hostView, paragraphFontColor)
        ViewStyler.applyTextColor(holder.expandTitleView, paragraphFontColor)

        ViewStyler.applyFont(holder.identifierView, boldFontName)
        ViewStyler.applyFont(holder.storageTypeView, boldFontName)
        ViewStyler.applyFont(holder.maxStorageView, boldFontName)
        ViewStyler.applyFont(holder.refreshCookieView, boldFontName)
        ViewStyler.applyFont(holder.hostView, boldFontName)
        ViewStyler.applyFont(holder.expandTitleView, boldFontName)

        val background = holder.container.background
        if (background != null) {
            // current resolves the drawable actually in use (for example one state of a state
            // list), and only a GradientDrawable gets the secondary fill color.
            val d = background.current
            if (d is GradientDrawable) {
                ViewStyler.setFillColor(d, secondaryBackgroundColor)
            }
        }

        // identifier
        if (disclosure.identifier.isNullOrEmpty()) {
            // Hidden for both null and empty identifiers.
            holder.identifierView.visibility = View.GONE
        } else {
            // For example, label "Identifier" and value "abc" give "Identifier: abc", with only
            // "Identifier" in bold.
            holder.identifierView.text = formatLabel(localization?.identifier ?: "", disclosure.identifier ?: "")
            holder.identifierView.visibility = View.VISIBLE
        }
        // type
        if (disclosure.type?.name.isNullOrEmpty()) {
            // The refresh line depends on a known type, so it is hidden together with the type
            // line.
            holder.storageTypeView.visibility = View.GONE
            holder.refreshCookieView.visibility = View.GONE
        } else {
            // The enum name is lowercased and its first letter title-cased, so COOKIE displays as
            // "Cookie"; this uses the device locale, not language.
            holder.storageTypeView.text = formatLabel(localization?.type ?:"", disclosure.type?.name?.lowercase(Locale.getDefault())?.replaceFirstChar { c ->
                if (c.isLowerCase()) c.titlecase(Locale.getDefault()) else c.toString()
            } ?: "")
            holder.storageTypeView.visibility = View.VISIBLE

            // refresh cookie
            if (disclosure.type == DisclosureType.COOKIE && disclosure.cookieRefresh != null) {
                // Only shown for COOKIE disclosures whose cookieRefresh is set: true picks the
                // refreshing text, false the not-refreshing text.
                holder.refreshCookieView.visibility = View.VISIBLE
                val refreshText = if (disclosure.cookieRefresh == true) {
                    localization?.refreshingCookieText ?: ""
                } else {
                    localization?.notRefreshingCookieText ?: ""
                }
                holder.refreshCookieView.text = formatLabel(localization?.deviceStorageCookieRefresh ?: "", refreshText)
            } else {
                holder.refreshCookieView.visibility = View.GONE
            }
        }
        // max age seconds
        val maxAge = disclosure.maxAgeSeconds
        // Null, zero or negative ages hide the line. Positive seconds are formatted by
        // DurationFormatter in the locale built from the language tag.
        if (maxAge != null && maxAge > 0) {
            holder.maxStorageView.text = formatLabel(localization?.maxAgeSeconds ?: "",
                disclosure.maxAgeSeconds?.let { DurationFormatter(Locale.forLanguageTag(language)).formatDuration(it.toLong()) } ?: "")
            holder.maxStorageView.visibility = View.VISIBLE
        } else {
            holder.maxStorageView.visibility = View.GONE
        }
        // domain
        if (disclosure.domain.isNullOrEmpty()) {
            holder.hostView.visibility = View.GONE
        } else {
            holder.hostView.text = formatLabel(localization?.domain ?: "", disclosure.domain ?: "")
            holder.hostView.visibility = View.VISIBLE
        }

        // Each purpose id is converted with toInt and matched against ConsentState.vendorList.
        // When there is no vendor list or no matching id, the name is null but the entry is still
        // added, so the header still appears.
        disclosure.purposes?.forEach { p ->
            purposes.add(
                SwitchCategory(1,
                    ConsentState.vendorList?.purposesList?.firstOrNull { it.id == p.toInt()}?.getTranslated(language)?.name,
                    0, false, false, 104
                )
            )
        }
        if (purposes.isNotEmpty()) {
            holder.expandTitleView.text = localization?.purposes ?: ""
            holder.expandTitleView.contentDescription = localization?.accessibilityDisclosurePurpose ?: ""
            // Starts with the down arrow, tinted with the accent font color.
            ViewStyler.applyEndDrawable(holder.expandTitleView, ContextCompat.getDrawable(context!!, R.drawable.lr_privacy_manager_ic_arrow_down_white), ConsentState.uiConfig?.accentFontColor)
            // listener
            holder.expandableView.setOnClickListener {
                // Toggles the nested list. The arrow below is then chosen from the new visibility:
                // up when expanded, down when collapsed.
                holder.purposesView.visibility = if (holder.purposesView.visibility == View.VISIBLE) View.GONE else View.VISIBLE

                ViewStyler.applyEndDrawable(holder.expandTitleView, ContextCompat.getDrawable(context!!, if (holder.purposesView.visibility == View.VISIBLE) R.drawable.lr_privacy_manager_ic_arrow_up else R.drawable.lr_privacy_manager_ic_arrow_down_white), ConsentState.uiConfig?.accentFontColor)
            }
            // purposes list
            switchAdapter = CategoryListAdapter(null, paragraphFontColor, false, boldFontName, regularFontName)
            // A new layout manager and nested adapter are attached on every bind, replacing any
            // left by a recycled row.
            holder.purposesView.layoutManager = LinearLayoutManager(context)
            holder.purposesView.adapter = switchAdapter
            // Every bind starts collapsed, so expansion state is not carried over when a row is
            // recycled.
            holder.purposesView.visibility = View.GONE

            holder.purposesView.setHasFixedSize(false)
            // Disables nested scrolling so the inner list scrolls with the outer one rather than
            // on its own.
            holder.purposesView.isNestedScrollingEnabled = false

            switchAdapter?.setCategories(purposes)
            holder.expandTitleView.visibility = View.VISIBLE
        } else {
            holder.expandTitleView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Looks up the row's views once from the binding so binds don't repeat the lookups.
     */
    class DisclosureViewHolder internal constructor(itemBinding: DisclosureItemBinding) : RecyclerView.ViewHolder(itemBinding.root
    ) {
        val container: ConstraintLayout
        val identifierView: TextView
        val storageTypeView: TextView
        val maxStorageView: TextView
        val refreshCookieView: TextView
        val hostView: TextView
        val expandableView: View
        val expandTitleView: TextView
        val purposesView: RecyclerView

        init {
            container = itemBinding.clDisclosureItem
            identifierView = itemBinding.tvIdentifier
            storageTypeView = itemBinding.tvStorageType
            maxStorageView = itemBinding.tvMaxStorageDuration
            refreshCookieView = itemBinding.tvRefreshCookie
            hostView = itemBinding.tvHost
            expandableView = itemBinding.disclosureExpandableTitle.root
            expandTitleView = itemBinding.disclosureExpandableTitle.tvExpandTitle
            purposesView = itemBinding.rvPurposesGroup
        }
    }

    /**
     * Only the label is bolded, not the ": " separator or the value; an empty label yields text
     * starting with ": ".
     */
    private fun formatLabel(label: String, value: String): SpannableString {
        val fullText = "$label: $value"
        val spannable = SpannableString(fullText)
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            label.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }
}
