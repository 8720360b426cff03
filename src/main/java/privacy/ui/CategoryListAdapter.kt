/*
 * Shows a list of consent categories as rows and reports taps on a row or its switch to an
 * ItemClickListener. setCategories stores the list and triggers a full rebind, and
 * onBindViewHolder then fills each row from its SwitchCategory's type, flags and the shared
 * ConsentState text and colours. The Context is captured in onCreateViewHolder and read during
 * binding. isPurposeListScreen picks between two layouts: an interactive switch with a ripple and
 * an arrow, or a read-only on, off or always-on label. Rows of type 104 skip all of this and are
 * drawn as indented bullet lines with no switch or label.
 */
package privacy.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.SwitchCategory

import consent.ConsentState

import databinding.CategoryItemBinding

import styling.ViewStyler

/**
 * Adapter class for the consent AND legitimate interest categories
 */
class CategoryListAdapter(
    private val listener: ItemClickListener?,
    private val titleTextColor: String?,
    private val isPurposeListScreen: Boolean = false,
    private val boldFontName: String,
    private val regularFontName: String
) : RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder>() {
    /**
     * Both callbacks get the row position the row was bound at, plus the category's type and id;
     * onBindViewHolder wires them to the row layout and the switch.
     */
    interface ItemClickListener {
        fun onSwitchItemClicked(selectedItem: Int, type: Int, id: Int)
        fun onItemNameClicked(selectedItem: Int, type: Int, id: Int)
    }

    /**
     * Context reference
     */
    private var context: Context? = null

    /**
     * List of categories as per given type
     */
    private var categories: List<SwitchCategory>? = listOf()

    /**
     * To count vendors under each purpose under purpose list
     */
    private fun countVendorsForPurpose(purposeId: Int, purposeType: Int) : Int {
        // Counts from ConsentState.vendorList. For type 96 it adds vendors whose purposes contain
        // the id to vendors whose legIntPurposes contain it, so vendor A with purposes [3] and
        // vendor B with legIntPurposes [3] give 2 for id 3. For type 97 it counts specialPurposes
        // matches, and any other type gives 0.
        val count = 0
        if (purposeType == 96) {
            val list =
                ConsentState.vendorList?.vendorsList?.filter { it.purposes?.contains(purposeId) == true }
            return (list?.size ?: 0) + (ConsentState.vendorList?.vendorsList?.filter {
                it.legIntPurposes?.contains(
                    purposeId
                ) == true
            }?.size ?: 0)
        } else if (purposeType == 97) {
            val list = ConsentState.vendorList?.vendorsList?.filter {
                it.specialPurposes?.contains(
                    purposeId
                ) == true
            }
            return list?.size ?: count
        }
        return 0
    }

    /**
     * Applies a leading margin to the given text
     */
    private fun buildIndentedText(text: String?, marginFirstLine: Int, marginNextLines: Int): SpannableString {
        // text must not be null, because the span covers the whole string and its length is read
        // with !!. The first line gets marginFirstLine pixels and wrapped lines get
        // marginNextLines.
        val result = SpannableString(text)
        result.setSpan(
            LeadingMarginSpan.Standard(marginFirstLine, marginNextLines),
            0,
            text!!.length,
            0
        )
        return result
    }

    /**
     * Check if given category needs asterisk symbol or not
     */
    private fun needsAsterisk(it: SwitchCategory) =
        (it.type == 101 && !it.isCustom || it.type == 101 && it.id < 24 ||
                it.type == 97 && it.id < 24 ||
                it.type == 98 && it.id < 24 ||
                it.type == 99 && it.id < 12 ||
                it.type == 100 && it.id < 12)


    /**{@inheritDoc}**/
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // Stored so that binding can resolve strings, dimensions and theme attributes; it stays
        // null until the first holder is created.
        context = parent.context

        return CategoryViewHolder(
            CategoryItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * Set categories (list of purposes or legitimate interests)
     */
    fun setCategories(categories: List<SwitchCategory>) {
        // Any previous list is replaced, and every visible row is rebound.
        this.categories = categories
        notifyDataSetChanged()
    }

    /**{@inheritDoc}**/
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category: SwitchCategory? = this.categories?.get(position)
        category?.let {
            // Type 104 rows are bullets: with margins 0 and 50, a wrapped name lines up under the
            // text instead of under the bullet.
            if (it.type == 104) {
                holder.nameView.text = "     \u2022     ${it.name}"
                holder.nameView.text = buildIndentedText("     \u2022     ${it.name}",0, 50)

                // Falls back to 10 and 8 pixels when there is no context.
                holder.nameView.setPadding(context?.resources?.getDimension(R.dimen.lr_privacy_manager_small_padding_disclosures)?.toInt() ?: 10, 0, 0,
                    context?.resources?.getDimension(R.dimen.lr_privacy_manager_small_padding)?.toInt() ?: 8)

                // The switch and the label are both hidden, because these rows carry no state.
                holder.switchView.visibility = View.GONE
                holder.switchLabelView.visibility = View.GONE

                ViewStyler.applyTextColor(holder.nameView, titleTextColor)
                ViewStyler.setDrawable(holder.nameView, it.iconResource, 0)
            } else {
                // Types 96 and 97 get the vendor count appended, so a name with 5 matching vendors
                // reads as "name (5 Vendors)". Other types show only the name. Names that pass
                // needsAsterisk are first formatted through the asterisk string resource.
                holder.nameView.text =
                    if (it.type == 96 || it.type == 97)
                        (if (needsAsterisk(it)) (context?.getString(
                            R.string.asterisk, it.name)) else it.name) + " (${countVendorsForPurpose(it.id, it.type)} Vendors)"
                    else
                        if (needsAsterisk(it)) (context?.getString(
                            R.string.asterisk, it.name)) else it.name

                if (isPurposeListScreen) {
                    // On the purpose list screen a row either shows a live switch or, when locked,
                    // the always-on text in place of the switch.
                    if (it.showSwitch) {
                        holder.switchView.visibility = View.VISIBLE
                        holder.switchLabelView.text = ""
                        holder.switchView.isChecked = it.isTurned
                        // Returning true for ACTION_MOVE consumes drag gestures, so the switch
                        // can't be slid. Taps still reach the click listener set further down.
                        holder.switchView.setOnTouchListener { _, event ->
                            (event != null
                                    && event.actionMasked == MotionEvent.ACTION_MOVE)
                        }
                        context?.let { context ->
                            ViewStyler.tintSwitch(
                                holder.switchView, ViewStyler.isDarkMode(
                                    context
                                ), context
                            )
                        }
                    } else {
                        holder.switchView.visibility = View.GONE
                        holder.switchLabelView.text = ""

                        if (it.isLocked)
                            holder.switchLabelView.text =
                                ConsentState.langLocalization?.alwaysOn
                    }
                } else {
                    // Off the purpose list screen the switch is always hidden and state is shown
                    // as text. Types 97 and 99 show nothing. Otherwise locked or switchless rows
                    // read always on, and switchable rows read on or off from isTurned.
                    if (it.type == 99 || it.type == 97)
                        holder.switchLabelView.text = ""
                    else
                        holder.switchLabelView.text =
                            if (it.isLocked)
                                ConsentState.langLocalization?.alwaysOn
                            else
                                if (it.showSwitch) {
                                    if (it.isTurned) ConsentState.langLocalization?.on
                                    else ConsentState.langLocalization?.off
                                } else
                                    ConsentState.langLocalization?.alwaysOn

                    holder.switchView.visibility = View.GONE
                }

                ViewStyler.applyTextColor(holder.nameView, titleTextColor)
                ViewStyler.setDrawable(holder.nameView, it.iconResource, 0)
                if (holder.nameView.compoundDrawables.isNotEmpty())
                    // Index 0 is the left compound drawable set just above. It is tinted only when
                    // paragraphFontColor is non-blank; Color.parseColor throws on text it can't
                    // parse.
                    holder.nameView.compoundDrawables[0]?.let { drawable ->
                        ConsentState.uiConfig?.paragraphFontColor?.let { textColor ->
                            if (!textColor.isBlank()) {
                                val newDrawable = DrawableCompat.wrap(drawable)
                                DrawableCompat.setTint(
                                    newDrawable,
                                    Color.parseColor(ConsentState.uiConfig?.paragraphFontColor)
                                )
                            }
                        }
                    }

                // Holders are recycled, so both listeners are set again on every bind to report
                // this row's position, type and id.
                holder.layoutView.setOnClickListener { _ ->
                    listener?.onItemNameClicked(position, it.type, it.id)
                }
                holder.switchView.setOnClickListener { _ ->
                    listener?.onSwitchItemClicked(position, it.type, it.id)
                }

                ViewStyler.applyFont(holder.nameView, boldFontName)
                ViewStyler.applyFont(holder.switchLabelView, regularFontName)
                ViewStyler.applyTextColor(
                    holder.switchLabelView,
                    ConsentState.uiConfig?.paragraphFontColor
                )

                // We only want ripple effects for clicking on list item used in purpose screen.
                if (isPurposeListScreen && context != null) {
                    // resolveAttribute with resolveRefs true gives the theme's
                    // selectableItemBackground as a drawable resource id, which becomes the row's
                    // foreground ripple.
                    val outValue = TypedValue()
                    context?.theme?.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        outValue,
                        true
                    )
                    holder.layoutView.foreground =
                        ContextCompat.getDrawable(
                            context!!,
                            outValue.resourceId
                        )

                    ViewStyler.applyRippleColor(holder.layoutView, titleTextColor)
                }

                // The arrow resource is passed only on the purpose list screen; the other screens
                // pass 0 in that slot.
                ViewStyler.setDrawable(
                    holder.switchLabelView,
                    0, if (isPurposeListScreen) R.drawable.lr_privacy_manager_ic_arrow_right else 0
                )

                if (holder.switchLabelView.compoundDrawables.isNotEmpty())
                    // Index 2 is the right compound drawable, where the arrow goes. It is tinted
                    // with the same colour rule as the name icon.
                    holder.switchLabelView.compoundDrawables[2]?.let { drawable ->
                        val textColor = ConsentState.uiConfig?.paragraphFontColor
                        if (!textColor.isNullOrBlank()) {
                            val newDrawable = DrawableCompat.wrap(drawable)
                            DrawableCompat.setTint(
                                newDrawable,
                                Color.parseColor(ConsentState.uiConfig?.paragraphFontColor)
                            )
                        }
                    }

                /**
                Accessibility
                 */
                holder.switchView.contentDescription = when(it.type) {
                    // Types 96, 97, 99, 100 and 101 use the consent description, type 98 the
                    // legitimate-interest one, and any other type an empty string.
                    96, 97, 99, 100, 101 -> ConsentState.langLocalization?.accessibilityBooleanConsent ?: ""
                    98 -> ConsentState.langLocalization?.accessibilityBooleanLI ?: ""
                    else -> ""
                }
            }
        }
    }

    /**{@inheritDoc}**/
    override fun getItemCount(): Int = categories?.size ?: 0

    /**
     * List item view holder
     */
    class CategoryViewHolder(itemBinding: CategoryItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * The four row views are resolved once from the binding when the holder is created, so
         * binding doesn't look them up again.
         */
        val nameView: TextView = itemBinding.tvGroupName
        val switchLabelView: TextView = itemBinding.tvGroupSwitch
        val switchView: SwitchCompat = itemBinding.swGroup
        val layoutView: ConstraintLayout = itemBinding.layoutParentGroup
    }
}
