/*
 * Fills one purpose detail row held by a PurposeViewHolder. The title acts as a back control. The
 * description is shown, and an optional legal text expands and collapses under a more-info toggle.
 * The consent and legitimate-interest rows each show either an interactive switch or a fixed
 * always-on label. bindPurposeItem styles every view through ViewStyler, with colors and fonts
 * from UiConfig and strings from LangLocalization, and routes clicks and switch changes to the
 * BackClickListener through small private handlers. The legal toggle keeps no state of its own:
 * toggleLegalText reads the description's visibility after flipping it to choose the arrow.
 */
package consent.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig
import styling.ViewStyler
import org.apache.commons.lang3.StringUtils

fun bindPurposeItem(
    purposeId: Int?,
    purposeConsentName: String?,
    purposeDescription: String?,
    legalDescription: String?,
    holder: PurposeViewHolder,
    context: Context,
    regularFontName: String?,
    boldFontName: String?,
    listener: BackClickListener,
    langLocalization: LangLocalization?,
    uiConfig: UiConfig?,
    isConsentVisible: Boolean,
    isLegIntVisible: Boolean,
    isCheckedConsent: Boolean,
    isCheckedLegInt: Boolean,
    allowReadConsent: Boolean,
    allowReadLegInt: Boolean
) {
    // Everything below runs with the holder as receiver, so bare names such as titleTextView are
    // holder views, and this is the holder passed to the private helpers.
    holder.apply {

    titleTextView.setOnClickListener { handleBackClick(listener, it) }
    ViewStyler.applyTextColor(titleTextView, uiConfig?.paragraphFontColor)

    ViewStyler.applyIcon(
        titleTextView,
        "arrow_left",
        "no_icon"
    )

    titleTextView.text = purposeConsentName
    // The title works as the back button, so its accessibility label is the back text; missing
    // localization gives an empty label rather than null.
    titleTextView.contentDescription = langLocalization?.accessibilityBack ?: ""
    ViewStyler.applyFont(titleTextView, boldFontName)
    ViewStyler.applyBackground(accentView, uiConfig?.accentFontColor)

    // Index 0 is the left compound drawable, so the tint has to come after applyIcon. It is tinted
    // only when the paragraph color is non-blank, because Color.parseColor throws on a string it
    // cannot parse.
    val compoundDrawables = titleTextView.compoundDrawables
    if (compoundDrawables.isNotEmpty()) {
        compoundDrawables[0]?.let { drawable ->
            uiConfig?.paragraphFontColor?.let { color ->
                if (!StringUtils.isBlank(color)) {
                    DrawableCompat.setTint(DrawableCompat.wrap(drawable), Color.parseColor(uiConfig?.paragraphFontColor))
                }
            }

        }
    }
    ViewStyler.applyTextColor(descriptionView, uiConfig?.paragraphFontColor)
    ViewStyler.applyFont(descriptionView, regularFontName)
    descriptionView.text = purposeDescription
    // Only an empty, non-null legal description hides both legal views; a null description takes
    // the else branch.
    if (legalDescription != null && legalDescription.isEmpty()) {
        legalTextView.visibility = View.GONE
        legalDescriptionView.visibility = View.GONE
    } else {
        legalTextView.visibility = View.VISIBLE
        ViewStyler.applyTextColor(legalTextView, uiConfig?.paragraphFontColor)
        legalTextView.text = langLocalization?.moreInfo
        // Purpose ids 96, 97 and 98 get the purpose-info accessibility label, and 99 and 100 get
        // the feature-info label; any other id leaves contentDescription unchanged.
        if (purposeId == 96 || purposeId == 97 || purposeId == 98) {
            legalTextView.contentDescription = langLocalization?.accessibilityPurposeInfo ?: ""
        } else if (purposeId == 99 || purposeId == 100) {
            legalTextView.contentDescription = langLocalization?.accessibilityFeatureInfo ?: ""
        }
        ViewStyler.applyFont(legalTextView, regularFontName)
        ViewStyler.setDrawable(legalTextView, 0, R.drawable.lr_privacy_manager_ic_arrow_down_white)
        if (legalTextView.compoundDrawables.isNotEmpty()) {
            // Index 2 is the right compound drawable, where the arrow is read back; it takes the
            // accent color only when that color is non-blank, for the same parseColor reason as
            // the title icon.
            legalTextView.compoundDrawables[2]?.let { drawable ->
                uiConfig?.accentFontColor?.let { color ->
                    if (!StringUtils.isBlank(color)) {
                        DrawableCompat.setTint(DrawableCompat.wrap(drawable), Color.parseColor(uiConfig?.accentFontColor))
                    }
                }
            }
        }

        // Each tap flips the legal description, and toggleLegalText swaps the arrow to match.
        legalTextView.setOnClickListener {
            toggleLegalText(this,context,uiConfig,it)
        }

        ViewStyler.applyFont(legalDescriptionView, regularFontName)
        legalDescriptionView.text = legalDescription
        // The legal text always starts collapsed on bind, which keeps it in step with the down
        // arrow set above.
        legalDescriptionView.visibility = View.GONE
        ViewStyler.applyTextColor(legalDescriptionView, uiConfig?.paragraphFontColor)
    }

    ViewStyler.applyTextColor(consentLabel, uiConfig?.paragraphFontColor)
    consentLabel.text = langLocalization?.consent
    ViewStyler.applyFont(consentLabel, regularFontName)
    // Purpose id 97 never shows the consent label, even when consent is visible.
    consentLabel.visibility = if (isConsentVisible && purposeId != 97) View.VISIBLE else View.GONE

    ViewStyler.applyTextColor(legIntLabel, uiConfig?.paragraphFontColor)
    legIntLabel.text = langLocalization?.legitimateInterest
    ViewStyler.applyFont(legIntLabel, regularFontName)
    legIntLabel.visibility = if (isLegIntVisible) View.VISIBLE else View.GONE

    // An editable consent gets the switch and hides the always-on label. A read-only consent hides
    // the switch and shows the always-on label only when consent is visible and the id is not 97.
    if (allowReadConsent.not()) {
        consentSwitch.visibility = View.VISIBLE
        consentSwitch.visibility = if (isConsentVisible) View.VISIBLE else View.GONE
        // The old listener is cleared before isChecked is restored, so binding a recycled row does
        // not fire onConsentStateChanged; the new listener is attached only afterwards.
        consentSwitch.setOnCheckedChangeListener(null)
        consentSwitch.isChecked = isCheckedConsent
        consentSwitch.contentDescription = langLocalization?.accessibilityBooleanConsent ?: ""
        ViewStyler.tintSwitch(consentSwitch, ViewStyler.isDarkMode(context), context)
        consentSwitch.setOnCheckedChangeListener { button, isChecked ->
            handleConsentChanged(
                listener,
                button,
                isChecked
            )
        }

        consentAlwaysOn.visibility = View.GONE
    } else {
        consentSwitch.visibility = View.GONE
        if (isConsentVisible && purposeId != 97) {
            showConsentAlwaysOn(this, uiConfig, langLocalization, regularFontName)
        } else {
            consentAlwaysOn.visibility = View.GONE
        }
    }

    if (allowReadLegInt.not()) {
        // Same clear, set and reattach order as the consent switch, so binding does not report a
        // legitimate-interest change.
        legIntSwitch.setOnCheckedChangeListener(null)
        legIntSwitch.isChecked = isCheckedLegInt
        legIntSwitch.contentDescription = langLocalization?.accessibilityBooleanLI ?: ""
        legIntSwitch.visibility = if (isLegIntVisible.not()) View.GONE else View.VISIBLE
        ViewStyler.tintSwitch(legIntSwitch, ViewStyler.isDarkMode(context), context)
        legIntSwitch.setOnCheckedChangeListener { button, isChecked ->
            handleLegIntChanged(listener, button, isChecked)
        }
        this.legIntAlwaysOn.visibility = View.GONE
    } else {
        legIntSwitch.visibility = View.GONE
        // A read-only legitimate interest shows the always-on label only when it is visible and
        // the id is not 97.
        if (isLegIntVisible && purposeId != 97) {
            showLegIntAlwaysOn(this, uiConfig, langLocalization, regularFontName)
        }
    }
    }
}

private fun handleBackClick(listener: BackClickListener, view: View) {
    listener.onBackClick()
}

/**
 * Only the new checked state reaches the listener; the button itself is not passed on.
 */
private fun handleConsentChanged(listener: BackClickListener, compoundButton: CompoundButton, isChecked: Boolean) {
    listener.onConsentStateChanged(isChecked)
}

private fun handleLegIntChanged(listener: BackClickListener, compoundButton: CompoundButton, isChecked: Boolean) {
    listener.onLegIntStateChanged(isChecked)
}

/**
 * Puts the localized always-on text where the consent switch would be, styled like the other
 * paragraph text.
 */
private fun showConsentAlwaysOn(holder: PurposeViewHolder, uiConfig: UiConfig?, langLocalization: LangLocalization?, regularFontName: String?) {
    ViewStyler.applyTextColor(holder.consentAlwaysOn, uiConfig?.paragraphFontColor)
    ViewStyler.applyFont(holder.consentAlwaysOn, regularFontName)
    holder.consentAlwaysOn.text = langLocalization?.alwaysOn
    holder.consentAlwaysOn.visibility = View.VISIBLE
}

private fun showLegIntAlwaysOn(holder: PurposeViewHolder, uiConfig: UiConfig?, langLocalization: LangLocalization?, regularFontName: String?) {
    ViewStyler.applyTextColor(holder.legIntAlwaysOn, uiConfig?.paragraphFontColor)
    ViewStyler.applyFont(holder.legIntAlwaysOn, regularFontName)
    holder.legIntAlwaysOn.text = langLocalization?.alwaysOn
    holder.legIntAlwaysOn.visibility = View.VISIBLE
}

private fun toggleLegalText(
    holder: PurposeViewHolder,
    context: Context,
    uiConfig: UiConfig?,
    view: View
) {
    // The visibility is flipped first and then read. GONE therefore means the text was just
    // collapsed, so the down arrow returns; otherwise it was just expanded and the up arrow is
    // shown.
    ViewStyler.toggleVisibility(holder.legalDescriptionView)
    val legalTextView = holder.legalTextView
    if (holder.legalDescriptionView.visibility == View.GONE) {
        ViewStyler.applyEndDrawable(
            legalTextView,
            ContextCompat.getDrawable(
                context,
                R.drawable.lr_privacy_manager_ic_arrow_down_white
            ),
            uiConfig?.accentFontColor
        )
    } else {
        ViewStyler.applyEndDrawable(
            legalTextView,
            ContextCompat.getDrawable(
                context,
                R.drawable.lr_privacy_manager_ic_arrow_up
            ),
            uiConfig?.accentFontColor
        )
    }
}
