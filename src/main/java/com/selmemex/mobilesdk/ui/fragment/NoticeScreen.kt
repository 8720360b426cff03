/*
 * Fills the first layer in onResume, so texts, styling and the list are rebuilt each time the
 * screen returns to the front. Each stack from the vendor list becomes an isStack Category with
 * one description and the stack's own categories. The categories from ConsentState.getCategories
 * follow, and both go to one CategoryExpandableAdapter, with the fragment as its item and link
 * listener.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.consent.util.LinkClickListener
import app.consent.util.LinkContentType
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import consent.ConsentState
import databinding.HomeFragmentBinding
import privacy.ui.CategoryExpandableAdapter
import styling.ViewStyler

/**
 * The first layer of the consent wall: its title, the introduction, one row per stack with its
 * purposes and special features, then those outside the stacks, each with its description folded.
 */
class NoticeScreen : Fragment(), CategoryExpandableAdapter.ItemClickListener, LinkClickListener {
    private var binding: HomeFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = HomeFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Nothing is drawn if the view is already gone.
        val binding = binding ?: return
        val uiConfig = ConsentState.uiConfig
        ViewStyler.applyBackground(binding.root, uiConfig?.backgroundColor)
        binding.titleLayout.pmTitleTv.text = ConsentState.langLocalization?.introTitle
        binding.titleLayout.pmTitleDescTv.setHTMLText(ConsentState.langLocalization?.introDescription.orEmpty())
        binding.titleLayout.pmTitleDescTv.setLinkClickListener(this)
        ViewStyler.applyTextColor(binding.titleLayout.pmTitleTv, uiConfig?.tabTitleFontColor)
        ViewStyler.applyTextColor(binding.titleLayout.pmTitleDescTv, uiConfig?.paragraphFontColor)
        ViewStyler.applyLinkColor(binding.titleLayout.pmTitleDescTv, uiConfig?.accentFontColor)
        ViewStyler.applyFont(binding.titleLayout.pmTitleTv, boldFontName)
        ViewStyler.applyFont(binding.titleLayout.pmTitleDescTv, regularFontName)
        // No vendor list gives no stack rows, leaving only ConsentState.getCategories.
        val stacks = ConsentState.vendorList?.stacksList.orEmpty().map { stack ->
            val translated = stack.getTranslated(ConsentState.currentLanguage)
            // Icon 0 and an empty tip; a missing translated name becomes an empty title.
            Category(translated.name.orEmpty(), 0, mutableListOf(Description(translated.description, "")), isStack = true,
                stackDetailsList = ConsentState.getStackCategories(stack))
        }
        // The fragment is passed twice, as item-click listener and as link listener.
        binding.recyclerView.adapter = CategoryExpandableAdapter(requireActivity(), stacks + ConsentState.getCategories(),
            uiConfig?.tabTitleFontColor, uiConfig?.paragraphFontColor, this, regularFontName, boldFontName, this)
    }

    /**
     * Item clicks lead nowhere on this layer.
     */
    override fun onItemClicked(groupPosition: Int, childPosition: Int, itemPosition: Int) = Unit

    /**
     * Links from the introduction and from the rows both end in openLink.
     */
    override fun onLinkClick(content: String, contentType: LinkContentType) = openLink(content, contentType)
}
