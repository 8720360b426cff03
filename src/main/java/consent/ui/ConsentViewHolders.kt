/*
 * Holds RecyclerView row holders that each take a view binding, pass its root to
 * RecyclerView.ViewHolder and copy the child views an adapter fills into read-only fields. The
 * views are read once, when the holder is created, so binding a row later needs no lookups and no
 * reference to the binding itself.
 */
package consent.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.util.CustomLinkActionTextView
import databinding.IabLayoutBinding
import databinding.OurPartnersLayoutBinding
import databinding.PublisherItemBinding
import databinding.PurposeItemBinding
import databinding.TitleBinding
import databinding.VendorViewBinding

/**
 * Exposes each text, switch and accent view of a purpose row, including separate consent and
 * legitimate-interest switches, each paired with its own always-on text view.
 */
class PurposeViewHolder(binding: PurposeItemBinding) : RecyclerView.ViewHolder(binding.root) {
    val titleTextView: TextView = binding.pmPurposeTitleTv
    val accentView: View = binding.pmPurposeAccentView
    val descriptionView: TextView = binding.pmPurposeDescTv
    val legalTextView: TextView = binding.pmPurposeLegalTv
    val legalDescriptionView: TextView = binding.pmPurposeLegalDescTv
    val consentLabel: TextView = binding.pmPurposeConsentTv
    val legIntLabel: TextView = binding.pmPurposeLegIntTv
    val consentSwitch: SwitchCompat = binding.svPurposeConsent
    val legIntSwitch: SwitchCompat = binding.svPurposeLegitimateInterest
    val consentAlwaysOn: TextView = binding.tvPurposeAlwaysOn
    val legIntAlwaysOn: TextView = binding.tvLegIntAlwaysOn
}

class HeaderViewHolder(binding: OurPartnersLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
    val titleView: TextView = binding.groupNameTv
}

class FooterViewHolder(binding: IabLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
    val explanationView: TextView = binding.pmPurposeExplanationText
}

class VendorTitleViewHolder(binding: TitleBinding) : RecyclerView.ViewHolder(binding.root) {
    val titleView: TextView = binding.pmTitleTv
    val descriptionView: CustomLinkActionTextView = binding.pmTitleDescTv
}

/** A vendor (or publisher) row with its state written beside the name. */
class VendorItemViewHolder(binding: VendorViewBinding) : RecyclerView.ViewHolder(binding.root) {
    val nameView: TextView = binding.groupName
    val stateView: TextView = binding.groupSwitch
}

/**
 * Another name for VendorItemViewHolder, not a new class, so code using either name works with the
 * same holder.
 */
typealias ToggleViewHolder = VendorItemViewHolder

class PublisherViewHolder(binding: PublisherItemBinding) : RecyclerView.ViewHolder(binding.root) {
    val consentAllView: TextView = binding.consentAllTv
    val thirdPartyView: TextView = binding.thirdPartyTv
    /**
     * These three views come from the layout nested in the publisher row, reached through the
     * binding's publisherLayout.
     */
    val nameView: TextView = binding.publisherLayout.tvGroupName
    val switchLabel: TextView = binding.publisherLayout.tvGroupSwitch
    val switchView: SwitchCompat = binding.publisherLayout.swGroup
}
