/*
 * Renders a list of categories as collapsible rows, each with a title carrying an icon and an
 * arrow, an optional tip, and an HTML description that stays hidden until the title is tapped.
 * onCreateViewHolder captures the parent's context, which the toggle later needs to load arrow
 * drawables, so the code relies on RecyclerView creating a holder before binding it. Some colors
 * come from constructor arguments and others from the shared ConsentState UI config, read at bind
 * time. Whether a row is expanded is stored only in the description's visibility, so a rebound row
 * always starts collapsed.
 */
package privacy.ui

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import app.consent.util.HtmlFormatter
import consent.ConsentState
import databinding.StackDetailsItemBinding
import styling.ViewStyler

/**
 * Positions passed to onBindViewHolder index straight into categories, and the two font names are
 * reapplied through ViewStyler on every bind.
 */
class CategoryAdapter(
        private var categories: MutableList<Category>,
        private val titleTextColor: String?,
        private val descTextColor: String?,
        private val regularFontName: String,
        private val boldFontName: String) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Set from the parent in onCreateViewHolder and null until the first holder is created.
     */
    private var context: Context? = null

    inner class CategoryViewHolder(itemBinding: StackDetailsItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        val descView: TextView = itemBinding.pmGroupDescTv
        val tipView: TextView = itemBinding.pmTipTv
        val titleView: TextView = itemBinding.tvGroupName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        context = parent.context
        return CategoryViewHolder(StackDetailsItemBinding
            .inflate(LayoutInflater.from(context), parent, false) )

    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        ViewStyler.applyTextColor(holder.titleView, titleTextColor)
        ViewStyler.applyFont(holder.titleView, boldFontName)
        holder.titleView.text = category.name
        // Stack categories pass 0 as the start icon, so only the end arrow shows, while other
        // categories show their own icon. The arrow is reset to the down arrow on each bind, which
        // matches the description being hidden further down.
        ViewStyler.setDrawable(holder.titleView,
            if (category.isStack) 0 else category.iconResource,
            R.drawable.lr_privacy_manager_ic_arrow_down)

        // Set up icon colors
        if (holder.titleView.compoundDrawables.isNotEmpty()) {
            // compoundDrawables is ordered left, top, right, bottom, so index 0 is the category
            // icon and index 2 is the arrow. Each one is wrapped before it is tinted.
            val leftDrawable = holder.titleView.compoundDrawables[0]
            val rightDrawable = holder.titleView.compoundDrawables[2]

            if (leftDrawable != null) {
                val wrappedLeft = DrawableCompat.wrap(leftDrawable)
                val leftColor = ConsentState.uiConfig?.paragraphFontColor ?: "#ffffff"
                DrawableCompat.setTint(wrappedLeft, Color.parseColor(leftColor))
            }

            if (rightDrawable != null) {
                val wrappedRight = DrawableCompat.wrap(rightDrawable)
                val rightColor = ConsentState.uiConfig?.accentFontColor ?: "#ff8b00"
                DrawableCompat.setTint(wrappedRight, Color.parseColor(rightColor))
            }
        }

        // Precondition: the first child item of every category must be a Description. Otherwise
        // the cast fails, and a category with no children fails on the index.
        val description = categories[position].childItems[0] as Description

        // Set up tip if exists
        ViewStyler.applyFont(holder.tipView, regularFontName)
        // A null, empty or whitespace-only tip hides the tip view, so a recycled row does not keep
        // a tip from an earlier category.
        if (!description.tip.isNullOrBlank()) {
            holder.tipView.visibility = View.VISIBLE
            ViewStyler.applyTextColor(holder.tipView, ConsentState.uiConfig?.tabTitleFontColor)
            holder.tipView.text = ConsentState.langLocalization?.tip + '\n' + description.tip
        } else {
            holder.tipView.visibility = View.GONE
        }

        // Setup description text
        ViewStyler.applyTextColor(holder.descView, descTextColor)
        ViewStyler.applyFont(holder.descView, regularFontName)
        ViewStyler.applyLinkColor(holder.descView,
            ConsentState.uiConfig?.accentFontColor ?: "#ff8b00")
        // LinkMovementMethod makes the links in the HtmlFormatter output respond to taps inside
        // the TextView.
        holder.descView.movementMethod = LinkMovementMethod.getInstance()
        holder.descView.text = HtmlFormatter.format(description.text)
        // Hidden on every bind, so the row starts collapsed and agrees with the down arrow set
        // above.
        holder.descView.visibility = View.GONE

        // Handle click
        holder.titleView.setOnClickListener { view: View? ->
            handleDescriptionVisibility(holder)
        }
    }

    // Toggles the description and swaps the arrow drawable, tinted with the accent color
    private fun handleDescriptionVisibility(holder: CategoryViewHolder) {
        if (holder.descView.visibility == View.VISIBLE) {
            holder.descView.visibility = View.GONE
            // Collapsing uses the white down-arrow drawable, while bind uses the plain down arrow.
            // Expanding uses the up arrow.
            ViewStyler.applyEndDrawable(holder.titleView,
                ContextCompat.getDrawable(context!!, R.drawable.lr_privacy_manager_ic_arrow_down_white),
                ConsentState.uiConfig?.accentFontColor)
        } else {
            holder.descView.visibility = View.VISIBLE
            ViewStyler.applyEndDrawable(holder.titleView,
                ContextCompat.getDrawable(context!!, R.drawable.lr_privacy_manager_ic_arrow_up),
                ConsentState.uiConfig?.accentFontColor)
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }
}
