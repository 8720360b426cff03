/*
 * Shows a two-page pager whose tabs and sliding indicator follow the current page. onViewCreated
 * sets the tab texts and colors from ConsentState and attaches PurposePagerAdapter. Swipes,
 * through the page-change listener, and tab taps, through currentItem, both end in selectTab,
 * which moves the indicator and restyles both tabs.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import consent.ConsentState
import databinding.ManagePreferencesBinding
import privacy.ui.PurposePagerAdapter
import styling.ViewStyler

/**
 * The second layer: a purposes tab and a vendors tab. The "page" argument picks the first tab
 * (1 = vendors).
 */
class ManagePreferencesScreen : Fragment() {
    private var binding: ManagePreferencesBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ManagePreferencesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A local non-null copy, so the click lambdas below need no null checks; a missing binding
        // skips all setup.
        val binding = binding ?: return
        val localization = ConsentState.langLocalization
        binding.preferencesTabs.purposeTab.text = localization?.purposes
        binding.preferencesTabs.vendorTab.text = localization?.vendors
        ViewStyler.applyBackground(binding.root, ConsentState.uiConfig?.backgroundColor)
        ViewStyler.applyBackground(binding.preferencesTabs.tabIndicator, ConsentState.uiConfig?.tabTitleFontColor)
        binding.pager.adapter = PurposePagerAdapter(childFragmentManager)
        binding.pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectTab(position)
        })
        binding.preferencesTabs.purposeTab.setOnClickListener { binding.pager.currentItem = 0 }
        binding.preferencesTabs.vendorTab.setOnClickListener { binding.pager.currentItem = 1 }
        // getInt yields 0 when the key is absent, and the ?: 0 covers missing arguments, so the
        // purposes page is the default.
        binding.pager.currentItem = arguments?.getInt("page") ?: 0
        // Called directly because ViewPager does not fire onPageSelected when currentItem is set
        // to the page already shown, here 0.
        selectTab(binding.pager.currentItem)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Any position other than 0 counts as the vendor tab. Returns quietly once the view is
     * destroyed.
     */
    private fun selectTab(position: Int) {
        val tabs = binding?.preferencesTabs ?: return
        val selected = if (position == 0) tabs.purposeTab else tabs.vendorTab
        val other = if (position == 0) tabs.vendorTab else tabs.purposeTab
        // Constraining the indicator's start and end to the chosen tab lines it up under that tab;
        // the cast needs the indicator to sit inside a ConstraintLayout.
        val params = tabs.tabIndicator.layoutParams as ConstraintLayout.LayoutParams
        params.startToStart = selected.id
        params.endToEnd = selected.id
        tabs.tabIndicator.layoutParams = params
        ViewStyler.applyTextColor(selected, ConsentState.uiConfig?.tabTitleFontColor)
        ViewStyler.applyTextColor(other, ConsentState.uiConfig?.paragraphFontColor)
        ViewStyler.applyFont(selected, boldFontName)
        ViewStyler.applyFont(other, regularFontName)
    }
}
