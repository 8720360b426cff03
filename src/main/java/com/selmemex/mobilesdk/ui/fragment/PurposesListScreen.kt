/*
 * Rebuilds two lists from ConsentState on each resume: the first holds purposes and special
 * purposes, the second features and special features. Each row is tagged with a type code that
 * later picks both its list and its consent collection. The fragment listens to both adapters. A
 * switch toggles a row's state and adds its id to, or removes it from, the collection
 * ConsentStore.getConsentList gives for that type; a name opens the purpose details screen with
 * id, type and row index.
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
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.SwitchCategory
import consent.ConsentState
import databinding.PurposesListBinding
import privacy.ui.CategoryListAdapter
import styling.ViewStyler

/**
 * The purposes tab: purposes and special purposes, then features and special features. A switch
 * sets the consent for a purpose or special feature; a name opens its details.
 */
class PurposesListScreen : Fragment(), CategoryListAdapter.ItemClickListener, LinkClickListener {
    private var binding: PurposesListBinding? = null
    private var firstAdapter: CategoryListAdapter? = null
    private var secondAdapter: CategoryListAdapter? = null
    /**
     * These lists back the two adapters, and onSwitchItemClicked indexes into them, so they must
     * match what each adapter shows.
     */
    private var firstList = mutableListOf<SwitchCategory>()
    private var secondList = mutableListOf<SwitchCategory>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PurposesListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The lists are kept here but replaced by buildLists on the next resume.
     */
    override fun onDestroyView() {
        binding = null
        firstAdapter = null
        secondAdapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        val binding = binding ?: return
        val uiConfig = ConsentState.uiConfig
        val localization = ConsentState.langLocalization
        ViewStyler.applyBackground(binding.root, uiConfig?.backgroundColor)
        binding.titleLayout.pmTitleTv.text = localization?.purposesTitle
        binding.titleLayout.pmTitleDescTv.setHTMLText(localization?.purposesTabDescription.orEmpty())
        binding.titleLayout.pmTitleDescTv.setLinkClickListener(this)
        binding.consentAllText.text = localization?.consent
        binding.firstLabel.text = localization?.purposes
        binding.secondLabel.text = localization?.features
        binding.iabLayout.pmPurposeExplanationText.text = localization?.iabExplanation
        listOf(binding.titleLayout.pmTitleTv, binding.firstLabel, binding.secondLabel).forEach {
            ViewStyler.applyTextColor(it, uiConfig?.tabTitleFontColor)
            ViewStyler.applyFont(it, boldFontName)
        }
        listOf(binding.titleLayout.pmTitleDescTv, binding.consentAllText, binding.iabLayout.pmPurposeExplanationText).forEach {
            ViewStyler.applyTextColor(it, uiConfig?.paragraphFontColor)
            ViewStyler.applyFont(it, regularFontName)
        }
        ViewStyler.applyLinkColor(binding.titleLayout.pmTitleDescTv, uiConfig?.accentFontColor)
        // The lists are built first, then fresh adapters, so each resume shows the state
        // ConsentState holds at that time.
        buildLists()
        firstAdapter = CategoryListAdapter(this, uiConfig?.paragraphFontColor, true, boldFontName, regularFontName)
        secondAdapter = CategoryListAdapter(this, uiConfig?.paragraphFontColor, true, boldFontName, regularFontName)
        binding.firstRecyclerView.adapter = firstAdapter
        binding.secondRecyclerView.adapter = secondAdapter
        firstAdapter?.setCategories(firstList)
        secondAdapter?.setCategories(secondList)
    }

    private fun buildLists() {
        val language = ConsentState.currentLanguage
        val vendorList = ConsentState.vendorList
        // New lists each time, so rows from an earlier resume never pile up.
        firstList = mutableListOf()
        secondList = mutableListOf()
        vendorList?.purposesList?.forEach {
            // A purpose the publisher locks gets false as its fifth argument and true as its last;
            // its state still comes from purposesAllowed.
            val locked = ConsentState.isPurposeLockedByPublisher(it.id)
            firstList.add(SwitchCategory(it.id, it.getTranslated(language).name, Purpose.Icons.getIconById(it.id),
                ConsentState.purposesAllowed.contains(it.id), !locked, 96, it.isCustom, locked))
        }
        // Special purposes, like features below, get a fixed true state and false as the fifth
        // argument.
        vendorList?.specialPurposesList?.forEach {
            firstList.add(SwitchCategory(it.id, it.getTranslated(language).name, SpecialPurpose.Icons.getIconById(it.id),
                true, false, 97, it.isCustom, true))
        }
        vendorList?.featuresList?.forEach {
            secondList.add(SwitchCategory(it.id, it.getTranslated(language).name, Feature.Icons.getIconById(it.id),
                true, false, 99))
        }
        // Special features read their state from specialFeaturesAllowed and get true as the fifth
        // argument.
        vendorList?.specialFeaturesList?.forEach {
            secondList.add(SwitchCategory(it.id, it.getTranslated(language).name, SpecialFeature.Icons.getIconById(it.id),
                ConsentState.specialFeaturesAllowed.contains(it.id), true, 100, it.isCustom))
        }
    }

    override fun onSwitchItemClicked(selectedItem: Int, type: Int, id: Int) {
        // Codes 96 and 97 belong to the first list; any other code searches the second.
        val list = if (type == 96 || type == 97) firstList else secondList
        // An index outside the list does nothing.
        val item = list.getOrNull(selectedItem) ?: return
        item.isTurned = !item.isTurned
        // Example: purpose id 7 at row 2, switched off, turns isTurned false and removes 7 from
        // the collection for type 96; the id, not the row, is what is stored.
        val allowed = ConsentStore.getConsentList(type)
        if (item.isTurned) allowed.add(id) else allowed.remove(id)
    }

    override fun onItemNameClicked(selectedItem: Int, type: Int, id: Int) =
        navigateTo(R.id.purposeDetailsScreen, "purposeId" to id, "listOf" to type, "position" to selectedItem)

    override fun onLinkClick(content: String, contentType: LinkContentType) = openLink(content, contentType)
}
