/*
 * Rebuilds in onResume the list of topics for the current language and configuration, each a
 * Category with one Description of its text and tip, and always appends the audit Category last. A
 * topic whose displayPurposes is true carries the notices from ConsentState.buildConsentNotices.
 * An item click opens the purpose details screen, and links go to openLink.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.consent.util.LinkClickListener
import app.consent.util.LinkContentType
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import consent.ConsentState
import databinding.PrivacyInformationBinding
import privacy.ui.CategoryExpandableAdapter
import styling.ViewStyler
import translations.TranslationsProvider

/**
 * The configuration's privacy topics (one may list the purposes and special features, which open
 * their details), then the audit id with copy and reset.
 */
class PrivacyInformationScreen : Fragment(), CategoryExpandableAdapter.ItemClickListener, LinkClickListener {
    private var binding: PrivacyInformationBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PrivacyInformationBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        val binding = binding ?: return
        val uiConfig = ConsentState.uiConfig
        val localization = ConsentState.langLocalization
        ViewStyler.applyBackground(binding.root, uiConfig?.backgroundColor)
        binding.titleLayout.pmTitleTv.text = localization?.privacyInformationSubtitle
        binding.titleLayout.pmTitleDescTv.setHTMLText(localization?.privacyInformationDescription.orEmpty())
        binding.titleLayout.pmTitleDescTv.setLinkClickListener(this)
        ViewStyler.applyTextColor(binding.titleLayout.pmTitleTv, uiConfig?.tabTitleFontColor)
        ViewStyler.applyTextColor(binding.titleLayout.pmTitleDescTv, uiConfig?.paragraphFontColor)
        ViewStyler.applyFont(binding.titleLayout.pmTitleTv, boldFontName)
        ViewStyler.applyFont(binding.titleLayout.pmTitleDescTv, regularFontName)
        // With no topics the list holds only the audit row.
        val categories = TranslationsProvider.getTopics(ConsentState.currentLanguage, ConsentState.configuration).orEmpty().map {
            // Only an explicit true opens a topic at start; null or false leaves it folded.
            // Notices are built only for topics that ask for them.
            Category(it.title.orEmpty(), 0, mutableListOf(Description(it.text, it.tip)), isExpanded = it.expanded == true,
                noticeList = if (it.displayPurposes == true) ConsentState.buildConsentNotices() else emptyList())
        } + Category(localization?.auditIdTitle.orEmpty(), 0, mutableListOf(Description(localization?.auditIdExplanation, null)), isAudit = true)
        val adapter = CategoryExpandableAdapter(requireActivity(), categories, uiConfig?.tabTitleFontColor, uiConfig?.paragraphFontColor,
            this, regularFontName, boldFontName, this)
        // Runs before the adapter is attached, once the categories with their isExpanded flags are
        // in it.
        adapter.updateExpandedStates()
        binding.recyclerView.adapter = adapter
    }

    /**
     * Passes the adapter's item position as purposeId, its child position under listOf and its
     * group position under position; PurposesListScreen fills the same keys with an id, a type
     * code and a row index.
     */
    override fun onItemClicked(groupPosition: Int, childPosition: Int, itemPosition: Int) =
        navigateTo(R.id.purposeDetailsScreen, "purposeId" to itemPosition, "listOf" to childPosition, "position" to groupPosition)

    /**
     * Links from the description and from the rows go to openLink.
     */
    override fun onLinkClick(content: String, contentType: LinkContentType) = openLink(content, contentType)
}
