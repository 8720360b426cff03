/*
 * Binds Category groups into an expandable list. Each header shows the category name with an icon
 * and an arrow. Each expanded child shows the description, an optional tip, an optional audit-ID
 * panel and an optional nested list. That list uses a TopicAdapter when the category has consent
 * notices, otherwise a CategoryAdapter when it has stack details. Colours and fonts come from the
 * constructor and from the shared ConsentState configuration and localization, read at bind time.
 * Topic clicks pass from TopicAdapter through the child holder to the ItemClickListener given to
 * the constructor.
 */
package privacy.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.ui.expandablelist.model.ExpandableGroup
import com.selmemex.mobilesdk.util.CustomLinkActionTextView
import consent.ConsentState
import consent.LRPrivacyManagerHelper
import dialogs.ResetAuditDialog
import styling.ViewStyler
import styling.setLinkText
import styling.setDrawable
import styling.setFont
import styling.setLinkColor
import styling.setTextColor
import app.consent.util.LinkClickListener
import viewholder.ExpandableChildViewHolder
import viewholder.ExpandableGroupViewHolder

class CategoryExpandableAdapter(
    val activity: Activity,
    categories: List<Category>,
    private val titleTextColor: String?,
    private val descTextColor: String?,
    private val listener: ItemClickListener,
    private val regularFontName: String,
    private val boldFontName: String,
    val linkClickListener: LinkClickListener?
) : BaseExpandableCategoryAdapter<CategoryExpandableAdapter.CategoryGroupViewHolder, CategoryExpandableAdapter.CategoryChildViewHolder>(
    categories
) {
    /**
     * Holds only the TopicAdapter made by the latest child bind that had notices, since each such
     * bind replaces it.
     */
    var childAdapter: TopicAdapter? = null
    /**
     * Holds only the CategoryAdapter made by the latest child bind that showed stack details.
     */
    var stackAdapter: CategoryAdapter? = null

    /**
     * Inflates the header row without attaching it to the parent, because the list attaches the
     * view itself.
     */
    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): CategoryGroupViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.lr_privacy_manager_item_group_parent, parent, false)
        return CategoryGroupViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): CategoryChildViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.lr_privacy_manager_item_group_child, parent, false)

        return CategoryChildViewHolder(view)
    }

    override fun onBindChildViewHolder(
        holder: CategoryChildViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // Each category's items must be Description objects, and childIndex picks one. A null tip
        // becomes an empty string, which makes bindGroup hide the tip row.
        val category = group as Category
        val description = category.items[childIndex] as Description
        holder?.bindGroup(
            description.text, category.noticeList, category.stackDetailsList, category.isAudit,
            description.tip ?: ""
        )
    }

    /**
     * A group that is not a Category makes the cast throw ClassCastException.
     */
    override fun onBindGroupViewHolder(holder: CategoryGroupViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        holder?.bindCategory(group as Category)
    }

    /**
     * Refreshes the expanded-state array from each category's own isExpanded flag through the base
     * class.
     */
    fun updateExpandedStates() {
        saveExpandedStates()
    }

    /**
     * Shows a full-screen, centred reset dialog built from localized texts and mode-dependent
     * colours. Nothing appears when ConsentState.langLocalization is null.
     */
    private fun showResetDialog(auditIdView: TextView) {
        val context = activity.applicationContext
        val isDarkMode = ViewStyler.isDarkMode(context)
        ConsentState.langLocalization?.let { localization ->
            val title = localization.resetAuditIdDialogTitle
            val message = localization.resetAuditIdDialogBody
            val positiveButton = localization.reset
            val negativeButton = localization.cancel
            // Dark mode takes the accent and header colours from the darkMode config, otherwise
            // from normalMode. Either colour is null when the configuration is missing.
            val positiveButtonColor = if (isDarkMode) {
                ConsentState.configuration?.uiConfig?.darkMode?.accentFontColor
            } else {
                ConsentState.configuration?.uiConfig?.normalMode?.accentFontColor
            }
            val negativeButtonColor = if (isDarkMode) {
                ConsentState.configuration?.uiConfig?.darkMode?.headerColor
            } else {
                ConsentState.configuration?.uiConfig?.normalMode?.headerColor
            }
            // This local regular font shadows the constructor's font and falls back to an empty
            // string.
            val regularFontName =
                ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: ""
            val dialog = ResetAuditDialog(
                activity,
                title,
                message,
                positiveButton,
                negativeButton,
                positiveButtonColor,
                negativeButtonColor,
                regularFontName,
                object : ResetAuditDialog.ResetListener {
                    override fun onReset() {
                        // The ID is regenerated first, so getAuditId returns the new value that
                        // the audit row then shows.
                        LRPrivacyManagerHelper.regenerateAuditId()
                        auditIdView.text = LRPrivacyManagerHelper.getAuditId()
                    }
                }
            )

            // Sizing the window to match its parent in both directions, with centre gravity, lets
            // the dialog fill the screen.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setGravity(Gravity.CENTER)
            dialog.show()
        }
    }

    inner class CategoryGroupViewHolder(itemView: View) : ExpandableGroupViewHolder(
        itemView
    ) {
        /**
         * The layout must contain this id, or the non-null assertion throws when the holder is
         * created.
         */
        private val titleView: TextView = itemView.findViewById(R.id.tvGroupName)!!

        fun bindCategory(category: Category) {
            titleView.setTextColor(titleTextColor)
            titleView.setFont(boldFontName)
            titleView.text = category.name
            // The accessibility text depends on whether the category is a stack and falls back to
            // empty when no localization is loaded.
            titleView.contentDescription =
                if (category.isStack) ConsentState.langLocalization?.accessibilityStackInfo ?: "" else ConsentState.langLocalization?.accessibilityTopic ?: ""

            // Stacks get resource 0, meaning no leading icon. Other categories use their own icon
            // resource.
            val icon = if (category.isStack) 0 else category.iconResource

            // Sets the leading icon and a down arrow at bind time. The expand and collapse
            // callbacks later swap the arrow.
            ViewStyler.setDrawable(titleView, icon, R.drawable.lr_privacy_manager_ic_arrow_down)

            // compoundDrawables is ordered left, top, right and bottom, so index 0 is the icon and
            // index 2 is the arrow.
            val drawables = titleView.compoundDrawables
            if (drawables.isNotEmpty()) {
                val left = drawables[0]
                val right = drawables[2]
                // Each drawable is tinted only when its hex string is not blank: the icon with the
                // paragraph colour and the arrow with the accent colour. A malformed string makes
                // Color.parseColor throw IllegalArgumentException.
                left?.let {
                    ConsentState.uiConfig?.paragraphFontColor?.takeIf {
                        it.isNotBlank()
                    }?.let { colorHex ->
                        DrawableCompat.setTint(DrawableCompat.wrap(it), Color.parseColor(colorHex))
                    }
                }
                right?.let {
                    ConsentState.uiConfig?.accentFontColor?.takeIf { it.isNotBlank() }?.let { colorHex ->
                        DrawableCompat.setTint(DrawableCompat.wrap(it), Color.parseColor(colorHex))
                    }
                }
            }
        }

        /**
         * Swaps in an up arrow tinted with the accent colour when the group opens.
         * onGroupCollapsed does the same with the down arrow.
         */
        override fun onGroupExpanded() {
            super.onGroupExpanded()

            titleView.setDrawable(
                ContextCompat.getDrawable(activity, R.drawable.lr_privacy_manager_ic_arrow_up),
                ConsentState.uiConfig?.accentFontColor
            )
        }

        override fun onGroupCollapsed() {
            super.onGroupCollapsed()

            titleView.setDrawable(
                ContextCompat.getDrawable(activity, R.drawable.lr_privacy_manager_ic_arrow_down),
                ConsentState.uiConfig?.accentFontColor
            )
        }
    }

    /**
     * Also serves as TopicAdapter's click listener, so nested topic clicks reach the adapter's
     * ItemClickListener.
     */
    inner class CategoryChildViewHolder(itemView: View) : ExpandableChildViewHolder(
        itemView
    ), TopicAdapter.TopicClickListener {
        /**
         * Every view below must exist in the child layout, or the holder's construction throws.
         */
        private val descriptionText: CustomLinkActionTextView = itemView.findViewById(R.id.pmGroupDescTv)!!
        private val childRecycler: RecyclerView = itemView.findViewById(R.id.pmGroupRv)!!
        private val auditLayout: ConstraintLayout = itemView.findViewById(R.id.pmGroupAuditLayout)!!
        private val auditTitleView: TextView = itemView.findViewById(R.id.pmAuditTitleTv)!!
        private val auditResetView: TextView = itemView.findViewById(R.id.pmAuditResetTv)!!
        private val auditCopyView: TextView = itemView.findViewById(R.id.pmAuditCopyTv)!!
        private val auditCodeView: TextView = itemView.findViewById(R.id.pmAuditCodeTv)!!
        private val tipView: TextView = itemView.findViewById(R.id.pmTipTv)!!

        fun bindGroup(
            text: String?,
            consentNoticeList: List<ConsentNotice>,
            stackDetailsList: List<Category>,
            isAudit: Boolean,
            tip: String
        ) {
            // Only audit categories show the panel. It gets fonts, colours, the current audit ID,
            // localized labels, and copy and reset actions.
            if (isAudit) {
                auditTitleView.setFont(boldFontName)
                auditResetView.setFont(regularFontName)
                auditCopyView.setFont(regularFontName)
                auditCodeView.setFont(regularFontName)

                auditCodeView.setTextColor(descTextColor)
                auditTitleView.setTextColor(descTextColor)
                auditCopyView.setTextColor(ConsentState.uiConfig?.accentFontColor)
                auditResetView.setTextColor(ConsentState.uiConfig?.accentFontColor)

                auditCodeView.text = LRPrivacyManagerHelper.getAuditId()

                ConsentState.langLocalization?.let {
                    auditResetView.setLinkText(it.resetMyAuditId)
                    auditCopyView.setLinkText(it.copyToClipboard)
                    auditTitleView.text = it.myAuditId
                }

                auditLayout.visibility = View.VISIBLE
                // Copies the displayed code instead of re-reading the audit ID, so after a reset
                // the new ID is copied. The toast reuses the localized copy label.
                auditCopyView.setOnClickListener { view ->
                    val clip = ClipData.newPlainText("text", auditCodeView.text)
                    (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)?.setPrimaryClip(clip)
                    Toast.makeText(activity, ConsentState.langLocalization?.copyToClipboard, Toast.LENGTH_SHORT)
                        .show()
                }
                // Passes the code view so that a confirmed reset updates it in place.
                auditResetView.setOnClickListener { view -> showResetDialog(auditCodeView) }
            } else {
                // Recycled holders may still show the panel from an earlier audit bind, so it must
                // be hidden explicitly here.
                auditLayout.visibility = View.GONE
            }
            tipView.setFont(regularFontName)
            // A blank tip hides the row. Otherwise the localized heading and the tip go on two
            // lines: heading "Tip" and tip "X" give "Tip\nX".
            if (!tip.isBlank()) {
                tipView.visibility = View.VISIBLE
                tipView.setTextColor(ConsentState.uiConfig?.tabTitleFontColor)

                tipView.text = (ConsentState.langLocalization?.tip ?: "") + "\n" + tip
            } else {
                tipView.visibility = View.GONE
            }

            descriptionText.setTextColor(descTextColor)
            // Links fall back to a fixed hex colour when no accent colour is configured.
            val accentFontColor = ConsentState.uiConfig?.accentFontColor ?: "#ff8b00"
            descriptionText.setLinkColor(accentFontColor)
            descriptionText.setFont(regularFontName)
            // The description is parsed as HTML, and a null text becomes an empty string.
            descriptionText.setHTMLText(text.orEmpty())
            // Attaches the link listener only when the adapter was given one.
            linkClickListener?.let { descriptionText.setLinkClickListener(it) }
            // Notices take priority, so a category with both notices and stack details shows only
            // the notices.
            if (consentNoticeList.size > 0) {
                childRecycler.layoutManager = LinearLayoutManager(activity)
                // Creates a new TopicAdapter on each bind, with this holder as its click listener,
                // and stores it in the shared childAdapter field.
                childAdapter = TopicAdapter(titleTextColor, this@CategoryChildViewHolder, boldFontName).apply {
                    childRecycler.adapter = this
                }
                childRecycler.visibility = View.VISIBLE
                childAdapter?.setItems(consentNoticeList)
            } else if (stackDetailsList.size > 0) {
                // Stack details use ConsentState's paragraph colour for both title and
                // description, plus fonts from the global configuration. These locals shadow the
                // adapter's own colours and fonts.
                val titleTextColor = ConsentState.uiConfig?.paragraphFontColor
                val descTextColor = ConsentState.uiConfig?.paragraphFontColor
                val regularFontName =
                    ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                        ?: ""

                val boldFontName =
                    ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: ""
                stackAdapter = CategoryAdapter(
                    stackDetailsList.toMutableList(),
                    titleTextColor,
                    descTextColor,
                    regularFontName,
                    boldFontName
                )
                childRecycler.layoutManager = LinearLayoutManager(activity)
                childRecycler.adapter = stackAdapter
                childRecycler.visibility = View.VISIBLE
            } else {
                // With no notices and no stack details, the nested list is hidden.
                childRecycler.visibility = View.GONE
            }
        }

        /**
         * Forwards the three positions unchanged to the constructor's listener.
         */
        override fun onItemClicked(groupPosition: Int, childPosition: Int, itemPosition: Int) {
            listener.onItemClicked(groupPosition, childPosition, itemPosition)
        }
    }

    /**
     * Receives topic clicks with their group, child and item positions.
     */
    interface ItemClickListener {
        fun onItemClicked(groupPosition: Int, childPosition: Int, itemPosition: Int)
    }
}
