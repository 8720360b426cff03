/*
 * Builds the vendors tab list on every resume: a title row, the optional publisher row, the sorted
 * vendors and a footer, all passed to VendorAdapter. The fragment itself is passed as publisher,
 * switch and link listener. The callbacks get a row position and index back into the same items
 * list, so the list and the adapter must come from the same resume. Switch changes write straight
 * to ConsentState or ConsentStore rather than to a local copy.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.consent.util.ConsentStore
import app.consent.util.LinkClickListener
import app.consent.util.LinkContentType
import app.consent.util.VendorComparators
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import consent.ConsentState
import consent.ui.PublisherListener
import consent.ui.SwitchListener
import databinding.VendorsListBinding
import privacy.ui.VendorAdapter
import styling.ViewStyler

/**
 * The vendors tab: the publisher (when the configuration enables it), then every vendor of the
 * vendor list with its consent switch. A name opens the details (the publisher as vendor -5).
 */
class VendorsListScreen : Fragment(), PublisherListener, SwitchListener, LinkClickListener {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    private var binding: VendorsListBinding? = null
    /**
     * Replaced as a whole on each resume; positions handed to the callbacks index this list.
     */
    private var items = mutableListOf<VendorAdapterItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = VendorsListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Rebuilding here means returning from the details screen shows switch states as they are now.
     */
    override fun onResume() {
        super.onResume()
        val binding = binding ?: return
        val uiConfig = ConsentState.uiConfig ?: return
        ViewStyler.applyBackground(binding.root, uiConfig.backgroundColor)
        // The title row always sits at position 0.
        items = mutableListOf(VendorAdapterItem(null, ConsentState.langLocalization?.vendorsTabDescription, null, VendorAdapter.TYPE_VENDOR_TITLE))
        // Added only when a publisher is configured and enabled; it then sits at position 1 with
        // the fixed id -5.
        ConsentState.configuration?.consentDataConfig?.publisher?.takeIf { ConsentState.isPublisherEnabled() }?.let {
            items.add(VendorAdapterItem(-5, it.name, ConsentState.transparencyConsent, VendorAdapter.TYPE_PUBLISHER,
                true, ConsentState.hasPublisherPurposes()))
        }
        ConsentState.vendorList?.vendorsList?.sortedWith(VendorComparators)?.forEach {
            // A vendor's switch starts on when its id is in ConsentState.vendorsAllowed.
            items.add(VendorAdapterItem(it.id, it.name, ConsentState.vendorsAllowed.contains(it.id), VendorAdapter.TYPE_GROUP,
                it.isCustom, ConsentState.hasPurposes(it), ConsentState.areVendorPurposesLocked(it.id)))
        }
        // The footer is always the last row.
        items.add(VendorAdapterItem(null, null, null, VendorAdapter.TYPE_FOOTER))
        binding.recyclerView.adapter = VendorAdapter(items, this, this, regularFontName, uiConfig, this)
    }

    /**
     * Rows without an id, such as the title or footer, pass -1 as vendorId.
     */
    override fun onItemClicked(position: Int) =
        navigateTo(R.id.vendorsDetailsScreen, "vendorId" to (items[position].id ?: -1), "position" to position)

    override fun onSwitchClicked(position: Int, isChecked: Boolean) {
        val item = items[position]
        item.isTurned = isChecked
        val allowed = ConsentStore.getConsentList(101)
        // When the row has no id, the early return skips the add. Turning a switch off removes the
        // id from the same list the on case adds to.
        if (isChecked) allowed.add(item.id ?: return) else allowed.remove(item.id)
    }

    /**
     * Position 1 matches where onResume puts the publisher row, directly after the title.
     */
    override fun onPublisherClicked() = navigateTo(R.id.vendorsDetailsScreen, "vendorId" to -5, "position" to 1)

    override fun onPublisherSwitchClicked(isChecked: Boolean) {
        ConsentState.transparencyConsent = isChecked
    }

    override fun onLinkClick(content: String, contentType: LinkContentType) = openLink(content, contentType)
}
