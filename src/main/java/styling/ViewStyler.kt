/*
 * Styles views from string settings, with each colour parsed from text before use. Most functions
 * change one property and do nothing when their value is missing. The extension functions at the
 * end only forward to this object, so callers can write them on the view. The icon helpers replace
 * one side's compound drawable while carrying over the drawable on the other side.
 */
package styling

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import com.selmemex.mobilesdk.model.Purpose

/**
 * Applies the configuration's colours, fonts and icons to the SDK's views. A null, blank or
 * unparseable colour leaves the view as it was.
 */
object ViewStyler {

    /**
     * runCatching turns parseColor's IllegalArgumentException into null; surrounding spaces are
     * trimmed first, so " #FF0000 " still parses.
     */
    private fun parse(color: String?): Int? =
        color?.takeIf { it.isNotBlank() }?.let { runCatching { Color.parseColor(it.trim()) }.getOrNull() }

    /**
     * Infix and binds tighter than ==, so only the night bits of uiMode are compared and other
     * mode flags are ignored.
     */
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    // A colour lighter than the middle grey needs dark content on top of it.
    fun isDarkColor(color: String?): Boolean = parse(color)?.let { ColorUtils.calculateLuminance(it) > 0.5 } ?: false

    /**
     * Null becomes an empty string, so an old label is cleared rather than kept, unlike the colour
     * functions.
     */
    fun setLabel(view: TextView, text: String?) {
        view.text = text.orEmpty()
    }

    fun applyTextColor(view: TextView, color: String?) {
        parse(color)?.let { view.setTextColor(it) }
    }

    fun applyLinkColor(view: TextView, color: String?) {
        parse(color)?.let { view.setLinkTextColor(it) }
    }

    fun applyBackground(view: View, color: String?) {
        parse(color)?.let { view.setBackgroundColor(it) }
    }

    fun setFillColor(drawable: GradientDrawable, color: String?) {
        parse(color)?.let { drawable.setColor(it) }
    }

    fun applyRippleColor(view: View, color: String?) {
        val ripple = view.foreground as? RippleDrawable ?: return
        // Alpha 0x40, about a quarter of full opacity, replaces the parsed colour's own alpha;
        // views without a RippleDrawable foreground are skipped.
        parse(color)?.let { ripple.setColor(ColorStateList.valueOf(ColorUtils.setAlphaComponent(it, 0x40))) }
    }

    fun applyShadow(view: View, enabled: Boolean) {
        // 4 dp in pixels; disabling sets elevation to zero, not back to any earlier value.
        view.elevation = if (enabled) 4 * view.resources.displayMetrics.density else 0f
    }

    fun applyFont(view: TextView, fontName: String?) {
        if (fontName.isNullOrBlank()) return
        // Keeps the current style, such as bold or italic, while switching the family by name.
        view.typeface = Typeface.create(fontName, view.typeface?.style ?: Typeface.NORMAL)
    }

    // Start (left) and end (right) icons; 0 leaves that side empty.
    fun setDrawable(view: TextView, @DrawableRes start: Int, @DrawableRes end: Int) {
        // Top and bottom drawables are cleared.
        view.setCompoundDrawablesWithIntrinsicBounds(start, 0, end, 0)
    }

    fun applyEndDrawable(view: TextView, drawable: Drawable?, tint: String?) {
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource.
        val end = drawable?.mutate()
        if (end != null) parse(tint)?.let { DrawableCompat.setTint(DrawableCompat.wrap(end), it) }
        // Index 0 is the left drawable, carried over while the right one is replaced and top and
        // bottom cleared.
        view.setCompoundDrawablesWithIntrinsicBounds(view.compoundDrawables[0], null, end, null)
    }

    // The start icon is looked up by name, then by the fallback name; neither found leaves none.
    fun applyIcon(view: TextView, name: String, fallbackName: String) {
        val resources = view.resources
        // getIdentifier returns 0 for a missing name, which triggers the fallback lookup.
        val id = resources.getIdentifier(name, "drawable", view.context.packageName)
            .takeIf { it != 0 } ?: resources.getIdentifier(fallbackName, "drawable", view.context.packageName)
        val start = if (id != 0) DrawableCompat.wrap(resources.getDrawable(id, view.context.theme)).mutate() else null
        // Index 2 is the right drawable, carried over unchanged.
        view.setCompoundDrawablesWithIntrinsicBounds(start, null, view.compoundDrawables[2], null)
    }

    fun toggleVisibility(view: View) {
        // Anything not VISIBLE, INVISIBLE included, becomes VISIBLE; VISIBLE becomes GONE.
        view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    fun tintSwitch(switch: SwitchCompat, isDark: Boolean, context: Context) {
        // The empty state set matches every state, so it must come after the checked one, since
        // the first matching entry wins.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        // The unchecked thumb is a lighter grey in dark mode and a darker grey otherwise; checked
        // colours are the same in both.
        val off = if (isDark) Color.parseColor("#bdbdbd") else Color.parseColor("#757575")
        switch.thumbTintList = ColorStateList(states, intArrayOf(Color.parseColor("#73c06b"), off))
        switch.trackTintList = ColorStateList(states, intArrayOf(Color.parseColor("#a873c06b"), Color.parseColor("#60808080")))
    }
}

fun Context.isDarkMode(): Boolean = ViewStyler.isDarkMode(this)

fun TextView.setTextColor(color: String?) = ViewStyler.applyTextColor(this, color)

fun TextView.setLinkColor(color: String?) = ViewStyler.applyLinkColor(this, color)

fun TextView.setFont(fontName: String?) = ViewStyler.applyFont(this, fontName)

fun TextView.setIcon(name: String, fallbackName: String) = ViewStyler.applyIcon(this, name, fallbackName)

fun TextView.setDrawable(drawable: Drawable?, tint: String?) = ViewStyler.applyEndDrawable(this, drawable, tint)

fun GradientDrawable.setFillColor(color: String?) = ViewStyler.setFillColor(this, color)

fun View.applyBackgroundColor(color: String?) = ViewStyler.applyBackground(this, color)

fun SwitchCompat.setSwitchStyle(isDark: Boolean, context: Context) = ViewStyler.tintSwitch(this, isDark, context)

// Shown underlined, as a link.
fun TextView.setLinkText(text: String?) {
    this.text = SpannableString(text.orEmpty()).apply { setSpan(UnderlineSpan(), 0, length, 0) }
}

/**
 * Case-insensitive substring match on the name; a null name matches only empty text, and empty
 * text keeps every purpose.
 */
fun List<Purpose>.filterByText(text: String): List<Purpose> =
    filter { it.name.orEmpty().contains(text, ignoreCase = true) }
