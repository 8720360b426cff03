/*
 * Shows the detail page for one vendor, or for the publisher when the vendor id argument is -5. On
 * each resume it styles its views from ConsentState.uiConfig, langLocalization and the global font
 * config, and builds fresh adapters. setData then looks the vendor up in ConsentState.vendorList
 * and fills six collapsible sections: consent purposes, special and leg-int purposes, features and
 * special features, data categories, data retention and device storage disclosures. The two top
 * switches write into shared state (ConsentState sets, transparency flags and ConsentStore lists)
 * and then rebuild the affected lists so their rows reflect the new sets. Every view access goes
 * through the nullable binding, so calls that arrive after onDestroyView change nothing on screen.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.DataCategories
import com.selmemex.mobilesdk.model.DataRetention
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.LRVendorDisclosuresCallback
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.model.Urls
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.LockedVendorPurpose
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.ui.activity.WebViewScreen
import app.consent.util.ConsentStore
import app.consent.util.DurationFormatter
import app.consent.util.LinkClickListener
import app.consent.util.LinkContentType
import app.consent.util.Logger
import consent.ConsentState
import consent.ui.BackClickListener
import databinding.VendorsDetailsBinding
import privacy.ui.CategoryListAdapter
import privacy.ui.DataCategoriesAdapter
import privacy.ui.DataRetentionAdapter
import privacy.ui.DisclosureAdapter
import styling.filterByText
import styling.isDarkMode
import styling.applyBackgroundColor
import styling.setDrawable
import styling.setFillColor
import styling.setFont
import styling.setIcon
import styling.setLinkColor
import styling.setLinkText
import styling.setSwitchStyle
import styling.setTextColor
import java.util.Locale

/**
 * Serves as the click listener for its three CategoryListAdapters, as the back-click target and as
 * the link listener of the HTML description. onConsentStateChanged and onLegIntStateChanged are
 * overrides, and addListeners also wires them directly to the two switches.
 */
class VendorsDetailsScreen : Fragment(), CategoryListAdapter.ItemClickListener,
    BackClickListener, LinkClickListener {
    /**
     * Holds a value only between onCreateView and onDestroyView. Every use is a safe call, so work
     * done outside that window, such as a late disclosure callback, skips the views silently.
     */
    private var binding: VendorsDetailsBinding? = null
    private var navController: NavController? = null
    /**
     * Every adapter is recreated by setupUi on each onResume and dropped in onDestroyView. Only
     * the data lists below outlive the view.
     */
    private var disclosureAdapter: DisclosureAdapter? = null
    private var dataRetentionPeriodAdapter: DataRetentionAdapter? = null
    private var firstAdapter: CategoryListAdapter? = null
    private var secondAdapter: CategoryListAdapter? = null
    private var thirdAdapter: CategoryListAdapter? = null
    private var dataCategoriesAdapter: DataCategoriesAdapter? = null
    /**
     * Holds the consent purpose rows, type 96. onSwitchItemClicked indexes this list by adapter
     * position, so its order must match the rows the adapter was last given. Some paths reassign
     * it and others clear it in place, and each path hands it to the adapter again through
     * setCategories.
     */
    private var firstList: MutableList<SwitchCategory> = ArrayList()
    /**
     * For a vendor this holds special purposes (type 97) first and leg-int purposes (type 98)
     * after them. For the publisher it holds leg-int purposes only.
     */
    private var secondList: MutableList<SwitchCategory> = ArrayList()
    /**
     * Holds features (type 99) followed by special features (type 100). The publisher path fills
     * it with features only.
     */
    private var thirdList: MutableList<SwitchCategory> = ArrayList()
    /**
     * Cleared and refilled in place by prepareDataCategoriesList, sorted by translated name.
     */
    private var dataCategories: MutableList<DataCategories> = ArrayList()
    private var isTurned = false
    /**
     * Holds the vendor id passed to setData, or -5 for the publisher. It is -1 until setData runs,
     * and the switch handlers use it to pick the publisher or vendor branch.
     */
    private var itemId = -1
    /**
     * Serves as the ConsentStore list key. setData sets it to 101 only on the vendor path, so the
     * publisher path leaves whatever value it had before.
     */
    private var itemType = -1
    /**
     * Becomes -1 when setData receives a null position, and onConsentStateChanged ignores toggles
     * while it is -1. Bundle.getInt returns 0 for a missing key, so a call from onResume with
     * arguments present gives 0 here, not -1.
     */
    private var itemPosition = -1
    /**
     * Set to false by setDisclosureData and to true when the disclosures callback fires. It
     * decides whether a header tap shows the spinner or toggles the loaded content.
     */
    private var disclosureLoaded = false
    /**
     * Holds the latest callback result. When it is null or empty, a header tap toggles the
     * empty-list message instead of the recycler view.
     */
    private var disclosuresList: List<Disclosure>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Passes attachToParent false because the fragment manager adds the returned root to the
        // container itself.
        binding = VendorsDetailsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Navigation.findNavController throws IllegalStateException when the activity has no view
        // with this id that carries a NavController.
        navController = Navigation.findNavController(requireActivity(), R.id.lrNavigationHostFragment)
        // Computes dark mode once per view creation and styles the switches here only, not again
        // on each resume.
        val dark: Boolean = requireContext().isDarkMode()
        binding?.consentSwitch?.setSwitchStyle(dark, requireContext())
        binding?.legIntSwitch?.setSwitchStyle(dark, requireContext())
    }

    override fun onDestroyView() {
        // Drops the view-bound objects so a fragment kept on the back stack does not hold on to a
        // destroyed view hierarchy. The lists and the item fields stay set.
        navController = null
        binding = null
        disclosureAdapter = null
        firstAdapter = null
        secondAdapter = null
        thirdAdapter = null
        dataCategoriesAdapter = null
        dataRetentionPeriodAdapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The order matters. configureUi styles the views, setupUi creates the adapters and header
        // handlers, setData fills the adapters and sets the switches, and the switch listeners are
        // attached last.
        configureUi()
        setupUi()
        // The !! throws only when arguments itself is null. A missing key makes getInt return 0,
        // which then goes through the vendor lookup.
        val vendorId = arguments?.getInt("vendorId")!!
        setData(vendorId, arguments?.getInt("position"))
        addListeners()
    }

    private fun addListeners() {
        // setOnCheckedChangeListener replaces any earlier listener. CompoundButton also calls it
        // when isChecked is changed in code while it is installed, as setData does on a later
        // resume.
        binding?.legIntSwitch?.setOnCheckedChangeListener { _, isChecked: Boolean ->
            onLegIntStateChanged(
                isChecked
            )
        }
        binding?.consentSwitch?.setOnCheckedChangeListener { _, isChecked: Boolean ->
            onConsentStateChanged(
                isChecked
            )
        }
    }

    private fun configureUi() {
        // Returns before any styling when the fragment is detached, because the later calls need a
        // context.
        val context = context ?: return
        // run gives unqualified access to ConsentState members such as uiConfig, langLocalization
        // and configuration.
        ConsentState.run {
            uiConfig?.let {
                binding?.tvVdDisclosureDesc?.setTextColor(it.paragraphFontColor)
                (binding?.tvVdDisclosureDesc?.background?.current as? GradientDrawable)?.setFillColor(it.secondaryBackgroundColor)
                (binding?.tvVdDisclosureEmptyListMessage?.background?.current as? GradientDrawable)?.setFillColor(it.secondaryBackgroundColor)
                binding?.titleLayout?.pmTitleTv?.setTextColor(it.tabTitleFontColor)
                binding?.titleLayout?.pmTitleDescTv?.setTextColor(it.paragraphFontColor)
                // The literal is the link color used when accentFontColor is null.
                binding?.titleLayout?.pmTitleDescTv?.setLinkColor(it.accentFontColor ?: "#ff8b00")
                // The blank check keeps Color.parseColor from being called with an empty or null
                // value.
                if (!it.backgroundColor.isNullOrBlank()) {
                    binding?.contentLayout?.setBackgroundColor(Color.parseColor(it.backgroundColor))
                }
                binding?.pmVdLegitimeInterestTv?.setTextColor(it.paragraphFontColor)
                binding?.pmVdNameTv?.setTextColor(it.paragraphFontColor)
                binding?.pmVdVendorConsentTv?.setTextColor(it.paragraphFontColor)
                // Uses the white arrow in dark mode. This name view also works as the back
                // control, since setupUi gives it an onBackPressed click handler.
                binding?.pmVdNameTv?.setIcon(
                    if (context.isDarkMode()) "arrow_left_white" else "arrow_left",
                    "no_icon"
                )
                // Element 0 of compoundDrawables is the left drawable and may be null. The arrow
                // set just above is tinted only when paragraphFontColor is non-blank, and wrap
                // makes the tint work through DrawableCompat on every API level.
                binding?.pmVdNameTv?.compoundDrawables?.let { drawables ->
                    drawables.firstOrNull()?.let { dr ->
                        if (!it.paragraphFontColor.isNullOrBlank()) {
                            DrawableCompat.setTint(DrawableCompat.wrap(dr), Color.parseColor(it.paragraphFontColor))
                        }
                    }
                }
                binding?.purposeExplanationLayout?.pmPurposeExplanationText?.setTextColor(it.paragraphFontColor)
                // All six section headers start with the down arrow tinted in the accent color.
                // The toggle methods switch to the up arrow while a section is expanded.
                binding?.deviceStorageDisclosureHeader?.tvExpandTitle?.apply {
                    setTextColor(it.paragraphFontColor)
                    setDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.lr_privacy_manager_ic_arrow_down_white
                        ),
                        uiConfig?.accentFontColor
                    )
                }
                binding?.dataRetentionHeader?.tvExpandTitle?.apply {
                    setTextColor(it.paragraphFontColor)
                    setDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.lr_privacy_manager_ic_arrow_down_white
                        ),
                        uiConfig?.accentFontColor
                    )
                }
                binding?.consentPurposesHeader?.tvExpandTitle?.apply {
                    setTextColor(it.paragraphFontColor)
                    setDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.lr_privacy_manager_ic_arrow_down_white
                        ),
                        uiConfig?.accentFontColor
                    )
                }
                binding?.legIntPurposesHeader?.tvExpandTitle?.apply {
                    setTextColor(it.paragraphFontColor)
                    setDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.lr_privacy_manager_ic_arrow_down_white
                        ),
                        uiConfig?.accentFontColor
                    )
                }
                binding?.featuresHeader?.tvExpandTitle?.apply {
                    setTextColor(it.paragraphFontColor)
                    setDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.lr_privacy_manager_ic_arrow_down_white
                        ),
                        uiConfig?.accentFontColor
                    )
                }
                binding?.tvVdDisclosureEmptyListMessage?.setTextColor(it.paragraphFontColor)
                binding?.dataCategoriesHeader?.tvExpandTitle?.apply {
                    setTextColor(it.paragraphFontColor)
                    setDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.lr_privacy_manager_ic_arrow_down_white
                        ),
                        uiConfig?.accentFontColor
                    )
                }
                binding?.pmVdViewPrivacyPolicyLink?.setTextColor(uiConfig?.accentFontColor)
                binding?.pmVdViewLegitimateInterestClaim?.setTextColor(uiConfig?.accentFontColor)
                binding?.dividerView?.applyBackgroundColor(uiConfig?.accentFontColor)
            }
            langLocalization?.let {
                // The iabExplanation text is formatted into the star_at_start string resource. A
                // null explanation is passed as an empty string.
                binding?.purposeExplanationLayout?.pmPurposeExplanationText?.text =
                    getString(
                        R.string.star_at_start,
                        it.iabExplanation.orEmpty()
                    )
                binding?.deviceStorageDisclosureHeader?.tvExpandTitle?.apply {
                    // Null localization strings become empty text through orEmpty, so no header
                    // ever shows the word null.
                    text = it.deviceStorageDisclosure.orEmpty()
                    contentDescription = it.accessibilityDeviceStorageDisclosure.orEmpty()
                }
                binding?.dataRetentionHeader?.tvExpandTitle?.apply {
                    text = it.dataRetention.orEmpty()
                    contentDescription = it.accessibilityDataRetentionList.orEmpty()
                }
                // The same alwaysOn string labels both the consent and the leg-int sections when
                // their switches are locked.
                binding?.tvPurposeAlwaysOn?.text = it.alwaysOn
                binding?.tvPurposeAlwaysOn?.contentDescription = it.alwaysOn
                binding?.tvLegIntAlwaysOn?.text = it.alwaysOn
                binding?.tvLegIntAlwaysOn?.contentDescription = it.alwaysOn
                binding?.consentPurposesHeader?.tvExpandTitle?.apply {
                    text = it.vendorDetailsRequiringConsentFor.orEmpty()
                    contentDescription = it.accessibilityPurposesConsent.orEmpty()
                }
                binding?.legIntPurposesHeader?.tvExpandTitle?.apply {
                    text = it.vendorDetailsClaimingLegitimateInterestFor.orEmpty()
                    contentDescription = it.accessibilityPurposesLI.orEmpty()
                }
                binding?.featuresHeader?.tvExpandTitle?.apply {
                    text = it.vendorDetailsSupportingFeature.orEmpty()
                    contentDescription = it.accessibilityVendorFeatures.orEmpty()
                }
                binding?.dataCategoriesHeader?.tvExpandTitle?.apply {
                    text = it.categoriesDataCollected.orEmpty()
                    contentDescription = it.accessibilityDataCategoriesList.orEmpty()
                }
                binding?.pmVdVendorConsentTv?.text = it.consent.orEmpty()
                binding?.pmVdLegitimeInterestTv?.text = it.legitimateInterest.orEmpty()
                binding?.pmVdViewPrivacyPolicyLink?.setLinkText(it.viewPrivacyPolicy)
                binding?.pmVdViewPrivacyPolicyLink?.contentDescription = it.accessibilityPrivacyPolicy.orEmpty()
                binding?.pmVdViewLegitimateInterestClaim?.setLinkText(it.viewLIClaim)
                binding?.pmVdViewLegitimateInterestClaim?.contentDescription = it.accessibilityViewLIClaim.orEmpty()
                binding?.consentSwitch?.contentDescription = it.accessibilityBooleanConsent.orEmpty()
                binding?.legIntSwitch?.contentDescription = it.accessibilityBooleanLI.orEmpty()
                binding?.tvVdDisclosureEmptyListMessage?.text = it.deviceStorageDisclosureNote.orEmpty()
            }
            // Font names may be null here and are passed on to setFont unchanged. Titles and
            // headers use the bold face, and body text uses the regular face.
            configuration?.uiConfig?.globalUiConfig?.apply {
                binding?.titleLayout?.pmTitleTv?.setFont(androidCustomFont?.androidBoldFontName)
                binding?.titleLayout?.pmTitleDescTv?.setFont(androidCustomFont?.androidRegularFontName)
                binding?.pmVdNameTv?.setFont(androidCustomFont?.androidBoldFontName)
                binding?.pmVdViewPrivacyPolicyLink?.setFont(androidCustomFont?.androidSemiBoldFontName)
                binding?.pmVdViewLegitimateInterestClaim?.setFont(androidCustomFont?.androidSemiBoldFontName)
                binding?.pmVdVendorConsentTv?.setFont(androidCustomFont?.androidRegularFontName)
                binding?.pmVdLegitimeInterestTv?.setFont(androidCustomFont?.androidRegularFontName)
                binding?.deviceStorageDisclosureHeader?.tvExpandTitle?.setFont(androidCustomFont?.androidBoldFontName)
                binding?.dataRetentionHeader?.tvExpandTitle?.setFont(androidCustomFont?.androidBoldFontName)
                binding?.consentPurposesHeader?.tvExpandTitle?.setFont(androidCustomFont?.androidBoldFontName)
                binding?.legIntPurposesHeader?.tvExpandTitle?.setFont(androidCustomFont?.androidBoldFontName)
                binding?.featuresHeader?.tvExpandTitle?.setFont(androidCustomFont?.androidBoldFontName)
                binding?.dataCategoriesHeader?.tvExpandTitle?.setFont(androidCustomFont?.androidBoldFontName)
                binding?.purposeExplanationLayout?.pmPurposeExplanationText?.setFont(androidCustomFont?.androidRegularFontName)
                binding?.tvPurposeAlwaysOn?.setFont(androidCustomFont?.androidRegularFontName)
                binding?.tvLegIntAlwaysOn?.setFont(androidCustomFont?.androidRegularFontName)
                binding?.tvVdDisclosureDesc?.setFont(androidCustomFont?.androidRegularFontName)
                binding?.tvVdDisclosureEmptyListMessage?.setFont(androidCustomFont?.androidRegularFontName)
            }
            uiConfig?.let { uiConfigInternal ->
                binding?.disclosureProgressBar?.indeterminateDrawable?.let {
                    if (!uiConfigInternal.accentFontColor.isNullOrBlank()) {
                        DrawableCompat.setTint(
                            DrawableCompat.wrap(it),
                            Color.parseColor(uiConfigInternal.accentFontColor)
                        )
                    }
                }
            }
        }
    }

    private fun setupUi() {
        // Adapters are built only while the fragment is attached. The click handlers further down
        // are set either way, through the nullable binding.
        if (context != null) {
            ConsentState.run {
                // The three CategoryListAdapters share the same colors and fonts and report taps
                // back to this fragment. Each is bound to its own recycler view below.
                firstAdapter = CategoryListAdapter(
                    this@VendorsDetailsScreen,
                    uiConfig?.paragraphFontColor,
                    boldFontName = configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName.orEmpty(),
                    regularFontName = configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName.orEmpty()
                )
                secondAdapter = CategoryListAdapter(
                    this@VendorsDetailsScreen,
                    uiConfig?.paragraphFontColor,
                    boldFontName = configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName.orEmpty(),
                    regularFontName = configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName.orEmpty()
                )
                thirdAdapter = CategoryListAdapter(
                    this@VendorsDetailsScreen,
                    uiConfig?.paragraphFontColor,
                    boldFontName = configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName.orEmpty(),
                    regularFontName = configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName.orEmpty()
                )
                // The disclosure and retention adapters also receive the localization and the
                // current language code from ConsentState.
                disclosureAdapter = DisclosureAdapter(
                    uiConfig?.paragraphFontColor,
                    configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName.orEmpty(),
                    configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName.orEmpty(),
                    uiConfig?.secondaryBackgroundColor, langLocalization,
                    currentLanguage
                )
                dataRetentionPeriodAdapter = DataRetentionAdapter(
                    uiConfig?.paragraphFontColor,
                    configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName.orEmpty(),
                    configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName.orEmpty(),
                    uiConfig?.secondaryBackgroundColor, langLocalization,
                    currentLanguage
                )
                dataCategoriesAdapter = DataCategoriesAdapter(
                    uiConfig?.paragraphFontColor,
                    configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                )
                binding?.disclosuresRecyclerView?.apply {
                    // setHasFixedSize(false) lets changes to the adapter contents resize each
                    // list, and nested scrolling is disabled on every recycler view.
                    setHasFixedSize(false)
                    isNestedScrollingEnabled = false
                    adapter = disclosureAdapter
                }
                binding?.dataRetentionRecyclerView?.apply {
                    setHasFixedSize(false)
                    isNestedScrollingEnabled = false
                    adapter = dataRetentionPeriodAdapter
                }
                binding?.consentPurposesRecyclerView?.apply {
                    adapter = firstAdapter
                    setHasFixedSize(false)
                    isNestedScrollingEnabled = false
                }
                // Seeds the new adapter with whatever the list already holds, possibly data from
                // an earlier setData. onResume then calls setData, which replaces it.
                firstAdapter?.setCategories(firstList)
                binding?.legIntPurposesRecyclerView?.apply {
                    adapter = secondAdapter
                    setHasFixedSize(false)
                    isNestedScrollingEnabled = false
                }
                secondAdapter?.setCategories(secondList)
                binding?.featuresRecyclerView?.apply {
                    adapter = thirdAdapter
                    setHasFixedSize(false)
                    isNestedScrollingEnabled = false
                }
                thirdAdapter?.setCategories(thirdList)
                binding?.dataCategoriesRecyclerView?.apply {
                    adapter = dataCategoriesAdapter
                    setHasFixedSize(false)
                    isNestedScrollingEnabled = false
                }
                dataCategoriesAdapter?.setCategories(dataCategories)
            }
        }
        binding?.pmVdNameTv?.setOnClickListener {
            activity?.onBackPressed()
        }
        // Each of the six headers toggles only its own section. The disclosure header has its own
        // path because its content may still be loading.
        binding?.deviceStorageDisclosureHeader?.root?.setOnClickListener { setupUiToggleDisclosure() }
        binding?.dataRetentionHeader?.root?.setOnClickListener { setupUiToggleTurn() }
        binding?.consentPurposesHeader?.root?.setOnClickListener { setupUiToggleFirst() }
        binding?.legIntPurposesHeader?.root?.setOnClickListener { setupUiToggleSecond() }
        binding?.featuresHeader?.root?.setOnClickListener { setupUiToggleThird() }
        binding?.dataCategoriesHeader?.root?.setOnClickListener { setupUiToggleData() }
    }

    /**
     * Before the disclosures arrive, a tap only shows the spinner. The callback in
     * setDisclosureData sees that visible spinner and opens the section itself. After loading, a
     * tap toggles whichever view applies and forces the other one hidden.
     */
    private fun setupUiToggleDisclosure() {
        if (disclosureLoaded) {
            binding?.disclosureProgressBar?.visibility = View.GONE
            // An empty or null result toggles the empty-list message. A non-empty result toggles
            // the recycler view instead.
            if (disclosuresList.isNullOrEmpty()) {
                binding?.tvVdDisclosureEmptyListMessage?.visibility =
                    if (binding?.tvVdDisclosureEmptyListMessage?.visibility == View.VISIBLE) View.GONE
                    else View.VISIBLE
                binding?.disclosuresRecyclerView?.visibility = View.GONE
            } else {
                binding?.disclosuresRecyclerView?.visibility =
                    if (binding?.disclosuresRecyclerView?.visibility == View.VISIBLE) View.GONE
                    else View.VISIBLE
                binding?.tvVdDisclosureEmptyListMessage?.visibility = View.GONE
            }
            // The arrow points down when both views are hidden and up otherwise. Example: the list
            // is empty and the message is visible, so a tap hides it, both views are GONE, and the
            // down arrow is set.
            if (binding?.tvVdDisclosureEmptyListMessage?.visibility == View.GONE &&
                binding?.disclosuresRecyclerView?.visibility == View.GONE
            ) {
                binding?.deviceStorageDisclosureHeader?.tvExpandTitle?.apply {
                    setDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.lr_privacy_manager_ic_arrow_down_white
                        ),
                        ConsentState.uiConfig?.accentFontColor
                    )
                }
            } else {
                binding?.deviceStorageDisclosureHeader?.tvExpandTitle?.apply {
                    setDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.lr_privacy_manager_ic_arrow_up
                        ),
                        ConsentState.uiConfig?.accentFontColor
                    )
                }
            }
        } else {
            // Repeated taps before loading leave the spinner visible. There is no collapse until
            // the callback fires.
            binding?.disclosureProgressBar?.visibility = View.VISIBLE
        }
    }

    private fun setupUiToggleTurn() {
        // Flips the visibility first and then reads the new value to choose the arrow: down when
        // the list is now GONE, up when it is VISIBLE.
        binding?.dataRetentionRecyclerView?.visibility =
            if (binding?.dataRetentionRecyclerView?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        if (binding?.dataRetentionRecyclerView?.visibility == View.GONE) {
            binding?.dataRetentionHeader?.tvExpandTitle?.apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lr_privacy_manager_ic_arrow_down_white
                    ),
                    ConsentState.uiConfig?.accentFontColor
                )
            }
        } else {
            binding?.dataRetentionHeader?.tvExpandTitle?.apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lr_privacy_manager_ic_arrow_up
                    ),
                    ConsentState.uiConfig?.accentFontColor
                )
            }
        }
    }

    /**
     * Follows the same expand and collapse pattern as the other simple sections. The arrow always
     * matches the state after the flip.
     */
    private fun setupUiToggleFirst() {
        if (binding?.consentPurposesRecyclerView?.visibility == View.VISIBLE) {
            binding?.consentPurposesRecyclerView?.visibility = View.GONE
            binding?.consentPurposesHeader?.tvExpandTitle?.apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lr_privacy_manager_ic_arrow_down_white
                    ),
                    ConsentState.uiConfig?.accentFontColor
                )
            }
        } else {
            binding?.consentPurposesRecyclerView?.visibility = View.VISIBLE
            binding?.consentPurposesHeader?.tvExpandTitle?.apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lr_privacy_manager_ic_arrow_up
                    ),
                    ConsentState.uiConfig?.accentFontColor
                )
            }
        }
    }

    /**
     * Expands or collapses the leg-int list and updates its header arrow to match.
     */
    private fun setupUiToggleSecond() {
        if (binding?.legIntPurposesRecyclerView?.visibility == View.VISIBLE) {
            binding?.legIntPurposesRecyclerView?.visibility = View.GONE
            binding?.legIntPurposesHeader?.tvExpandTitle?.apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lr_privacy_manager_ic_arrow_down_white
                    ),
                    ConsentState.uiConfig?.accentFontColor
                )
            }
        } else {
            binding?.legIntPurposesRecyclerView?.visibility = View.VISIBLE
            binding?.legIntPurposesHeader?.tvExpandTitle?.apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lr_privacy_manager_ic_arrow_up
                    ),
                    ConsentState.uiConfig?.accentFontColor
                )
            }
        }
    }

    /**
     * Expands or collapses the features list and updates its header arrow to match.
     */
    private fun setupUiToggleThird() {
        if (binding?.featuresRecyclerView?.visibility == View.VISIBLE) {
            binding?.featuresRecyclerView?.visibility = View.GONE
            binding?.featuresHeader?.tvExpandTitle?.apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lr_privacy_manager_ic_arrow_down_white
                    ),
                    ConsentState.uiConfig?.accentFontColor
                )
            }
        } else {
            binding?.featuresRecyclerView?.visibility = View.VISIBLE
            binding?.featuresHeader?.tvExpandTitle?.apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lr_privacy_manager_ic_arrow_up
                    ),
                    ConsentState.uiConfig?.accentFontColor
                )
            }
        }
    }

    /**
     * Expands or collapses the data categories list and updates its header arrow to match.
     */
    private fun setupUiToggleData() {
        if (binding?.dataCategoriesRecyclerView?.visibility == View.VISIBLE) {
            binding?.dataCategoriesRecyclerView?.visibility = View.GONE
            binding?.dataCategoriesHeader?.tvExpandTitle?.apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lr_privacy_manager_ic_arrow_down_white
                    ),
                    ConsentState.uiConfig?.accentFontColor
                )
            }
        } else {
            binding?.dataCategoriesRecyclerView?.visibility = View.VISIBLE
            binding?.dataCategoriesHeader?.tvExpandTitle?.apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lr_privacy_manager_ic_arrow_up
                    ),
                    ConsentState.uiConfig?.accentFontColor
                )
            }
        }
    }

    /**
     * Starts an asynchronous disclosure load and resets the section to its closed, unloaded state.
     * The result lands in disclosuresList and in the adapter.
     */
    private fun setDisclosureData(vendor: Vendor?) {
        // The header is hidden when the vendor has no deviceStorageDisclosureUrl. getDisclosures
        // is still requested in that case.
        binding?.deviceStorageDisclosureHeader?.root?.visibility =
            if (vendor?.deviceStorageDisclosureUrl.isNullOrBlank())
                View.GONE else View.VISIBLE
        binding?.disclosuresRecyclerView?.visibility = View.GONE
        binding?.tvVdDisclosureEmptyListMessage?.visibility = View.GONE
        // Resetting the flag before the request means a header tap during loading shows the
        // spinner rather than toggling stale content.
        disclosureLoaded = false
        // The callback may fire after the view is gone. Its binding calls then do nothing, while
        // the fields and the adapter call still run.
        vendor?.getDisclosures(object : LRVendorDisclosuresCallback {
            override fun invoke(disclosures: List<Disclosure>) {
                disclosureLoaded = true
                disclosuresList = disclosures
                if (disclosures.isNotEmpty()) {
                    // The views change only if the spinner is visible, that is, if the user tapped
                    // the header during loading. In that case the tap is completed here by opening
                    // the list and hiding the message.
                    if (binding?.disclosureProgressBar?.visibility == View.VISIBLE) {
                        binding?.disclosureProgressBar?.visibility = View.GONE
                        binding?.disclosuresRecyclerView?.visibility =
                            if (binding?.disclosuresRecyclerView?.visibility != View.VISIBLE) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        binding?.tvVdDisclosureEmptyListMessage?.visibility = View.GONE
                    }
                    // The adapter gets the items whether or not the section is open, so a later
                    // tap shows them straight away.
                    disclosureAdapter?.setItems(disclosures)
                } else {
                    // An empty result works the same way but opens the empty-list message instead
                    // of the list.
                    if (binding?.disclosureProgressBar?.visibility == View.VISIBLE) {
                        binding?.disclosureProgressBar?.visibility = View.GONE
                        binding?.tvVdDisclosureEmptyListMessage?.visibility =
                            if (binding?.tvVdDisclosureEmptyListMessage?.visibility != View.VISIBLE) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        binding?.disclosuresRecyclerView?.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Builds the cookie description from the vendor's flags, the cookie age and the refresh flag,
     * using localized strings.
     */
    private fun setDisclosureDescription(vendor: Vendor?, localization: LangLocalization) {
        // The duration is formatted in the locale of ConsentState.currentLanguage, parsed as a BCP
        // 47 tag.
        val locale: Locale = Locale.forLanguageTag(ConsentState.currentLanguage)
        // A null vendor or a null age counts as 0, which leaves out the age sentence.
        val cookieMaxAgeSeconds = vendor?.cookieMaxAgeSeconds ?: 0L
        var desc = ""
        // Example: an age of 3600 gives a newline, the cookieMaxAgeSeconds label, a space, the
        // DurationFormatter output and a final period.
        if (cookieMaxAgeSeconds > 0L) {
            desc = "\n" + localization.cookieMaxAgeSeconds + " " +
                DurationFormatter(locale).formatDuration(cookieMaxAgeSeconds) + "."
        }
        // A true cookieRefresh appends the refresh sentence on its own line after the age
        // sentence.
        if (vendor?.cookieRefresh == true) desc += "\n" + localization.cookieRefresh
        binding?.tvVdDisclosureDesc?.let {
            // Four cases. usesCookies false with non-cookie true gives usesNonCookieAccessTrue.
            // Both true gives usesCookieAccessTrue. Cookies true with non-cookie false gives
            // usesNonCookieAccessFalse. Every other combination clears the text.
            when {
                vendor?.usesCookies == false && vendor.usesNonCookieAccess == true -> {
                    it.text = localization.usesNonCookieAccessTrue + " " + desc
                }
                vendor?.usesCookies == true && vendor.usesNonCookieAccess == true -> {
                    it.text = localization.usesCookieAccessTrue + " " + desc
                }
                vendor?.usesCookies == true && vendor.usesNonCookieAccess == false -> {
                    it.text = localization.usesNonCookieAccessFalse + " " + desc
                }
                else -> {
                    it.text = ""
                }
            }
        }
        // The view is hidden only when both flags are false. In every other case it stays visible,
        // even with empty text.
        binding?.tvVdDisclosureDesc?.visibility =
            if (vendor?.usesCookies == false && vendor.usesNonCookieAccess == false) View.GONE else View.VISIBLE
    }

    /**
     * Sets the same visibility on all four disclosure views at once. It is used with GONE for the
     * publisher and for vendors whose cookie flags are missing.
     */
    private fun toggleDisclosure(visibility: Int) {
        binding?.disclosuresRecyclerView?.visibility = visibility
        binding?.deviceStorageDisclosureHeader?.root?.visibility = visibility
        binding?.tvVdDisclosureDesc?.visibility = visibility
        binding?.tvVdDisclosureEmptyListMessage?.visibility = visibility
    }

    /**
     * Fills the screen for a vendor id, or for the publisher when the id is -5. While the fragment
     * is detached, it reschedules itself instead.
     */
    fun setData(vendorId: Int, position: Int?) {
        if (context != null) {
            itemId = vendorId
            // A null position becomes -1, which turns off consent toggling in
            // onConsentStateChanged.
            itemPosition = position ?: -1
            // -5 stands for the publisher instead of a vendor
            if (itemId == -5) {
                // The publisher has no leg-int claim link and no disclosures. It shows whatever
                // dataCategories holds from earlier, which may be empty.
                binding?.pmVdViewLegitimateInterestClaim?.visibility = View.GONE
                toggleDisclosure(View.GONE)
                setDataCategoriesAdapterData()
                ConsentState.run {
                    langLocalization?.let {
                        binding?.titleLayout?.pmTitleTv?.text = it.publisherDetailsTitle.orEmpty()
                        // When publisherDetailsDescription is null, the html_break_point resource
                        // followed by legitimateInterestNote is shown instead.
                        binding?.titleLayout?.pmTitleDescTv?.setHTMLText(
                            it.publisherDetailsDescription
                                ?: (getString(R.string.html_break_point) +
                                    it.legitimateInterestNote)
                        )
                        binding?.titleLayout?.pmTitleDescTv?.setLinkClickListener(this@VendorsDetailsScreen)
                    }
                    configuration?.consentDataConfig?.publisher?.apply {
                        // isCustom is true here, so the publisher's name is shown without the
                        // asterisk format.
                        setNameAndPolicy(name.orEmpty(), true, policyUrl)
                    }
                    // The switches are set before the lists. The list setters then run last and
                    // decide the consent and leg-int label visibility from list emptiness.
                    setSwitchesForPublisher()
                    prepareListsForPublisher()
                }
                // Returns here so the vendor lookup below never runs for the publisher.
                return
            }
            // Returns null when the id is not in vendorList. Every later step then skips its
            // vendor-based work through safe calls.
            val selectedVendor: Vendor? = ConsentState.vendorList?.vendorsList
                ?.firstOrNull { ven -> ven.id == vendorId }
            ConsentState.langLocalization?.let { loc ->
                binding?.titleLayout?.pmTitleTv?.text = loc.vendorsDetailsTitle.orEmpty()
                binding?.titleLayout?.pmTitleDescTv?.setHTMLText(
                    loc.vendorsDetailsDescription ?: (getString(R.string.html_break_point) +
                        loc.legitimateInterestNote)
                )
                binding?.titleLayout?.pmTitleDescTv?.setLinkClickListener(this@VendorsDetailsScreen)
                // LinkMovementMethod makes the links in the HTML description respond to taps and
                // reach onLinkClick.
                binding?.titleLayout?.pmTitleDescTv?.movementMethod = LinkMovementMethod.getInstance()

                // The disclosure section is filled only when both cookie flags are non-null.
                // Otherwise all four disclosure views are hidden.
                if (selectedVendor?.usesCookies != null && selectedVendor.usesNonCookieAccess != null) {
                    setDisclosureDescription(selectedVendor, loc)
                    setDisclosureData(selectedVendor)
                } else {
                    toggleDisclosure(View.GONE)
                }
            }
            selectedVendor?.apply {
                // The URLs come from the entry for the current language, then from the "en" entry.
                // Example: if the language is "de" and only "en" exists, the English privacy and
                // claim URLs are used. Only the privacy URL falls back further, to policyUrl.
                val languageUrls: Urls? =
                    urls?.firstOrNull { it?.langId == ConsentState.currentLanguage }
                        ?: urls?.firstOrNull { it?.langId == "en" }
                setNameAndPolicy(
                    name,
                    isCustom,
                    languageUrls?.privacy ?: policyUrl
                )
                setLegIntClaimLink(languageUrls?.legIntClaim)
                // Each prepare method looks the vendor up again by id and pushes its list into the
                // matching adapter.
                prepareFirstList(vendorId)
                prepareSecondList(vendorId)
                prepareThirdList(vendorId)
                prepareDataCategoriesList(vendorId)
                prepareDataRetentionPeriodList(dataRetention)
                // itemType must be 101 before a consent toggle reaches
                // ConsentStore.getConsentList.
                itemType = 101
                isTurned = ConsentState.vendorsAllowed.contains(vendorId)
                // This runs after the list setters, so here the label visibility comes from
                // whether the vendor has purposes, not from list emptiness.
                setSwitchesForVendor(this)
            }
        } else {
            // The no-argument Handler posts to the calling thread's Looper. It retries every 100
            // ms with no limit until a context is present.
            Handler().postDelayed({ setData(vendorId, position) }, 100)
        }
    }

    /**
     * Builds the publisher's switch inputs from ConsentState helpers and from the two transparency
     * flags, then applies them.
     */
    private fun setSwitchesForPublisher() {
        ConsentState.run {
            val anyPublisherPurposesNotEmpty = hasPublisherPurposes()
            val anyPublisherPurposesLegIntNotEmpty = hasPublisherLegInt()
            val allLockedPurposesCovered = allLockedPurposesCovered()
            val allLockedLIPurposesCovered = areLegIntCoveredByLocked()
            val purposesConsentGot = transparencyConsent
            val purposesLegIntGot = transparencyLegIntConsent
            setPurposeSwitch(
                purposesConsentGot,
                anyPublisherPurposesNotEmpty,
                allLockedPurposesCovered
            )
            setLegIntSwitch(
                purposesLegIntGot,
                anyPublisherPurposesLegIntNotEmpty,
                allLockedLIPurposesCovered
            )
        }
    }

    private fun setSwitchesForVendor(vendor: Vendor) {
        ConsentState.run {
            val anyVendorPurposesNotEmpty = hasPurposes(vendor)
            // The leg-int switch counts special purposes as well, matching secondList, which lists
            // both.
            val anyVendorPurposesLegIntNotEmpty = hasLegIntPurposes(vendor) ||
                hasSpecialPurposes(vendor)
            val anyVendorPurposesLocked = areVendorPurposesLocked(vendor.id)
            val anyVendorLIPurposeLocked = isLegIntVendorLocked(vendor.id)
            // Allowed status is read by itemId, which setData set to the same id as vendor.id.
            val vendorAllowed = vendorsAllowed.contains(itemId)
            val vendorLegIntIsAllowed = vendorLegIntAllowed.contains(itemId)
            setPurposeSwitch(
                vendorAllowed,
                anyVendorPurposesNotEmpty,
                anyVendorPurposesLocked
            )
            setLegIntSwitch(
                vendorLegIntIsAllowed,
                anyVendorPurposesLegIntNotEmpty,
                anyVendorLIPurposeLocked
            )
        }
    }

    /**
     * Example: a locked switch hides the switch and shows the always-on label. An unlocked switch
     * with no purposes hides both the switch and the label. Otherwise the switch is shown and
     * checked from the stored consent.
     */
    private fun setPurposeSwitch(
        purposesConsentGot: Boolean,
        anyPurposesNotEmpty: Boolean,
        isPurposeLocked: Boolean,
    ) {
        binding?.pmVdVendorConsentTv?.visibility = if (anyPurposesNotEmpty) View.VISIBLE else View.GONE
        if (isPurposeLocked) {
            binding?.consentSwitch?.visibility = View.GONE
            binding?.tvPurposeAlwaysOn?.visibility = View.VISIBLE
        } else {
            // Setting isChecked fires the checked listener if one is already installed.
            binding?.consentSwitch?.isChecked = purposesConsentGot
            binding?.consentSwitch?.visibility =
                if (anyPurposesNotEmpty) View.VISIBLE else View.GONE
            binding?.tvPurposeAlwaysOn?.visibility = View.GONE
        }
    }

    private fun setLegIntSwitch(
        purposesConsentGot: Boolean,
        anyPurposesNotEmpty: Boolean,
        isPurposeLocked: Boolean,
    ) {
        // Follows the same rules as setPurposeSwitch, applied to the leg-int label, switch and
        // always-on text.
        binding?.pmVdLegitimeInterestTv?.visibility = if (anyPurposesNotEmpty) View.VISIBLE else View.GONE
        if (isPurposeLocked) {
            binding?.legIntSwitch?.visibility = View.GONE
            binding?.tvLegIntAlwaysOn?.visibility = View.VISIBLE
        } else {
            binding?.legIntSwitch?.visibility = if (!anyPurposesNotEmpty) View.GONE else View.VISIBLE
            binding?.legIntSwitch?.isChecked = purposesConsentGot
            binding?.tvLegIntAlwaysOn?.visibility = View.GONE
        }
    }

    /**
     * Non-custom names are formatted through the asterisk string resource, and custom names are
     * shown as they are. The same view carries the back accessibility description.
     */
    private fun setNameAndPolicy(name: String?, isCustom: Boolean, policy: String?) {
        binding?.pmVdNameTv?.text = if (!isCustom) {
            getString(R.string.asterisk, name)
        } else {
            name
        }
        binding?.pmVdNameTv?.contentDescription =
            ConsentState.langLocalization?.accessibilityBack.orEmpty()
        // Each call replaces the click handler. With a policy URL, it opens WebViewScreen with the
        // "privacy_url" extra. Without one, it only logs.
        binding?.pmVdViewPrivacyPolicyLink?.setOnClickListener {
            if (policy != null) {
                val i = Intent(getActivity(), WebViewScreen::class.java)
                i.putExtra("privacy_url", policy)
                startActivity(i)
            } else {
                Logger.e(this, "No policy url provided by the Vendor")
            }
        }
    }

    /**
     * Installs the claim link handler when a URL exists. With no URL, it hides the link view.
     */
    private fun setLegIntClaimLink(url: String?) {
        val legIntClaimView = binding?.pmVdViewLegitimateInterestClaim
        if (url != null && legIntClaimView != null) {
            legIntClaimView.setOnClickListener {
                val i = Intent(getActivity(), WebViewScreen::class.java)
                i.putExtra("privacy_url", url)
                startActivity(i)
            }
        } else {
            Logger.e(this, "No leg int claim url provided by the Vendor")
            binding?.pmVdViewLegitimateInterestClaim?.visibility = View.GONE
        }
    }

    /**
     * Adds each leg-int purpose id of the publisher (-5) or of the vendor to
     * purposesLegIntAllowed. Ids missing from purposesList are skipped. Example: legIntPurposes
     * [2, 7] with no purpose 7 adds only 2.
     */
    private fun updateLegIntsOnVendorLegIntAccepted(vendorId: Int) {
        if (vendorId == -5) {
            val publisherLegInts: List<Int>? =
                ConsentState.publisherConfig?.legIntPurposes
            publisherLegInts?.forEach { legIntPurpose: Int ->
                ConsentState.vendorList?.purposesList
                    ?.firstOrNull { purpose: Purpose -> purpose.id == legIntPurpose }?.run {
                        ConsentState.purposesLegIntAllowed.add(id)
                    }
            }
        } else {
            val selectedVendor: Vendor? = ConsentState.vendorList?.vendorsList
                ?.firstOrNull { ven: Vendor -> ven.id == vendorId }
            selectedVendor?.legIntPurposes?.forEach { legIntPurpose: Int ->
                ConsentState.vendorList?.purposesList?.firstOrNull { purpose: Purpose ->
                    purpose.id == legIntPurpose
                }?.run {
                    ConsentState.purposesLegIntAllowed.add(id)
                }
            }
        }
    }

    /**
     * Does nothing when accepted is false, so unchecking leaves purposesAllowed and
     * specialFeaturesAllowed as they were.
     */
    private fun updatePurposesOnVendorAccepted(vendorId: Int, accepted: Boolean) {
        if (accepted) {
            if (vendorId == -5) {
                // For the publisher, only purposes are added. Special features are added only for
                // vendors.
                val publisherPurposes: List<Int>? = ConsentState.publisherConfig?.purposes
                publisherPurposes?.forEach { purpose: Int ->
                    ConsentState.vendorList?.purposesList?.firstOrNull { pur: Purpose ->
                        pur.id == purpose
                    }?.run {
                        ConsentState.purposesAllowed.add(id)
                    }
                }
            } else {
                val selectedVendor: Vendor? = ConsentState.vendorList?.vendorsList
                    ?.firstOrNull { ven: Vendor -> ven.id == vendorId }
                selectedVendor?.purposes?.forEach { purpose: Int ->
                    ConsentState.vendorList?.purposesList?.firstOrNull { pur: Purpose ->
                        pur.id == purpose
                    }?.run {
                        ConsentState.purposesAllowed.add(id)
                    }
                }
                // Adds a vendor's special features that also appear in specialFeaturesList to
                // specialFeaturesAllowed.
                selectedVendor?.specialFeatures?.forEach { feature: Int ->
                    ConsentState.vendorList?.specialFeaturesList?.firstOrNull { fea: SpecialFeature ->
                        fea.id == feature
                    }?.run {
                        ConsentState.specialFeaturesAllowed.add(id)
                    }
                }
            }
        }
    }

    /**
     * Keeps each global purpose whose id is in the vendor's purposes. A null vendor or a null
     * purposes list gives an empty list. Example: vendor purposes [1, 3] over purposes 1 to 5
     * gives rows for 1 and 3, each type 96.
     */
    private fun prepareFirstList(vendorId: Int) {
        val item: Vendor? = ConsentState.vendorList?.vendorsList
            ?.firstOrNull { ve: Vendor -> ve.id == vendorId }
        firstList = ConsentState.vendorList?.purposesList?.filter { pur: Purpose ->
            item?.purposes?.isNotEmpty()?.and(true) ?: false &&
                item?.purposes?.contains(pur.id) ?: false
        }?.filterByText("")?.map { purpose: Purpose ->
            val isLockedForVendor = (ConsentState.configuration?.consentDataConfig?.lockedPurposesPerVendor
                    ?.firstOrNull { vendorPurposes: LockedVendorPurpose -> vendorPurposes.vendorId == vendorId }
                    ?.purposes?.contains(purpose.id) ?: false)
            (purpose.getTranslated(ConsentState.currentLanguage)).run {
                SwitchCategory(
                    purpose.id,
                    name.orEmpty(),
                    Purpose.Icons.getIconById(purpose.id),
                    ConsentState.purposesAllowed.contains(
                        purpose.id
                    ),
                    isLockedForVendor.not(),
                    96,
                    isLocked = isLockedForVendor
                )
            }
        }?.toMutableList() ?: ArrayList()
        setFirstAdapterData()
    }

    /**
     * Special purposes come first and leg-int purposes after them. onSwitchItemClicked uses
     * positions in this combined order.
     */
    private fun prepareSecondList(vendorId: Int) {
        val item: Vendor? = ConsentState.vendorList?.vendorsList
            ?.firstOrNull { ven -> ven.id == vendorId }
        secondList.clear()
        secondList.addAll(
            ConsentState.vendorList?.specialPurposesList?.filter { pur ->
                item?.specialPurposes?.isNotEmpty()?.and(true) ?: false &&
                    item?.specialPurposes?.contains(pur.id) ?: false
            }?.map {
                (it.getTranslated(ConsentState.currentLanguage)).run {
                    SwitchCategory(
                        it.id,
                        name.orEmpty(),
                        SpecialPurpose.Icons.getIconById(it.id),
                        false,
                        false,
                        97
                    )
                }
            }?.toMutableList() ?: ArrayList()
        )
        secondList.addAll(
            ConsentState.vendorList?.purposesList?.filter { pur ->
                item?.legIntPurposes?.isNotEmpty()?.and(true) ?: false &&
                    item?.legIntPurposes?.contains(pur.id) ?: false
            }?.map { purpose ->
                val isLockedForVendor =
                    (ConsentState.configuration?.consentDataConfig?.lockedPurposesPerVendor
                        ?.firstOrNull { vendorPurposes -> vendorPurposes.vendorId == vendorId }
                        ?.purposes?.contains(purpose.id) ?: false)
                (purpose.getTranslated(ConsentState.currentLanguage)).run {
                    SwitchCategory(
                        purpose.id,
                        name.orEmpty(),
                        Purpose.Icons.getIconById(purpose.id),
                        ConsentState.purposesLegIntAllowed.contains(
                            purpose.id
                        ),
                        isLockedForVendor.not(),
                        98,
                        isLocked = isLockedForVendor
                    )
                }
            }?.toMutableList() ?: ArrayList()
        )
        setSecondAdapterData()
    }

    /**
     * Hides the consent header and the consent label when the list is empty, then pushes the list
     * to the adapter.
     */
    private fun setFirstAdapterData() {
        binding?.consentPurposesHeader?.root?.visibility = if (firstList.isEmpty()) View.GONE else View.VISIBLE
        binding?.pmVdVendorConsentTv?.visibility = if (firstList.isEmpty()) View.GONE else View.VISIBLE
        firstAdapter?.setCategories(firstList)
    }

    /**
     * Hides the leg-int label and header when the combined list is empty, then pushes the list.
     */
    private fun setSecondAdapterData() {
        binding?.pmVdLegitimeInterestTv?.visibility = if (secondList.isEmpty()) View.GONE else View.VISIBLE
        binding?.legIntPurposesHeader?.root?.visibility = if (secondList.isEmpty()) View.GONE else View.VISIBLE
        secondAdapter?.setCategories(secondList)
    }

    /**
     * Features come first, then special features. Only special feature rows read
     * specialFeaturesAllowed, and that set changes when a vendor's consent is accepted.
     */
    private fun prepareThirdList(vendorId: Int) {
        val item: Vendor? = ConsentState.vendorList?.vendorsList
            ?.firstOrNull { ve: Vendor -> ve.id == vendorId }
        thirdList.clear()
        thirdList.addAll(
            ConsentState.vendorList?.featuresList?.filter { pur: Feature ->
                item?.features?.isNotEmpty()?.and(true) ?: false &&
                    item?.features?.contains(pur.id) ?: false
            }?.map {
                (it.getTranslated(ConsentState.currentLanguage)).run {
                    SwitchCategory(
                        it.id,
                        name.orEmpty(),
                        Feature.Icons.getIconById(it.id),
                        false,
                        false,
                        99
                    )
                }
            }?.toMutableList() ?: ArrayList()
        )
        thirdList.addAll(
            ConsentState.vendorList?.specialFeaturesList?.filter { pur: SpecialFeature ->
                item?.specialFeatures?.isNotEmpty()?.and(true) ?: false &&
                    item?.specialFeatures?.contains(pur.id) ?: false
            }?.map {
                (it.getTranslated(ConsentState.currentLanguage)).run {
                    SwitchCategory(
                        it.id,
                        name.orEmpty(),
                        SpecialFeature.Icons.getIconById(it.id),
                        ConsentState.specialFeaturesAllowed.contains(it.id),
                        true,
                        100
                    )
                }
            }?.toMutableList() ?: ArrayList()
        )
        setThirdAdapterData()
    }

    /**
     * Hides the features header when the features and special features list is empty.
     */
    private fun setThirdAdapterData() {
        binding?.featuresHeader?.root?.visibility =
            if (thirdList.isEmpty()) View.GONE else View.VISIBLE
        thirdAdapter?.setCategories(thirdList)
    }

    /**
     * Keeps the global data categories whose ids are in the vendor's dataDeclaration, translates
     * them and sorts them by translated name. A null vendor or null declaration leaves the list
     * empty.
     */
    private fun prepareDataCategoriesList(vendorId: Int) {
        val item: Vendor? = ConsentState.vendorList?.vendorsList
            ?.firstOrNull { ve: Vendor -> ve.id == vendorId }
        dataCategories.clear()
        item?.dataDeclaration?.let { dataDeclaration ->
            dataCategories.addAll(
                ConsentState.vendorList?.dataCategoriesList?.filter { cat: DataCategories ->
                    dataDeclaration.isNotEmpty() && dataDeclaration.contains(cat.id)
                }?.map {
                    it.getTranslated(ConsentState.currentLanguage)
                }?.toMutableList()?.sortedBy { it.name }.orEmpty()
            )
        }
        setDataCategoriesAdapterData()
    }

    /**
     * Shows the header and its title only for a non-null DataRetention. A null value is still
     * passed to the adapter.
     */
    private fun prepareDataRetentionPeriodList(dataRetention: DataRetention?) {
        val visibility = if (dataRetention != null) View.VISIBLE else View.GONE
        binding?.dataRetentionHeader?.root?.visibility = visibility
        binding?.dataRetentionHeader?.tvExpandTitle?.visibility = visibility
        dataRetentionPeriodAdapter?.setDataRetention(dataRetention)
    }

    /**
     * Builds the three lists from ConsentState.publisherConfig instead of a vendor. The
     * publisher's lockedPurposes apply to both consent and leg-int rows. The lists are reassigned,
     * not cleared, and the features list has no special features.
     */
    private fun prepareListsForPublisher() {
        // Returns while detached, leaving the lists and adapters unchanged.
        context ?: return
        firstList = ConsentState.vendorList?.purposesList?.filter { pur ->
            ConsentState.publisherConfig?.purposes?.isNotEmpty()?.and(true) ?: false &&
                ConsentState.publisherConfig?.purposes?.contains(pur.id) ?: false
        }?.filterByText("")?.map { purpose: Purpose ->
            val isLockedForVendor =
                (ConsentState.configuration?.consentDataConfig?.publisher?.lockedPurposes?.contains(
                    purpose.id
                ) ?: false)
            (purpose.getTranslated(ConsentState.currentLanguage)).run {
                SwitchCategory(
                    purpose.id,
                    name.orEmpty(),
                    Purpose.Icons.getIconById(purpose.id),
                    ConsentState.purposesAllowed.contains(
                        purpose.id
                    ),
                    true,
                    96,
                    isLocked = isLockedForVendor
                )
            }
        }?.toMutableList() ?: ArrayList()
        setFirstAdapterData()

        secondList = ConsentState.vendorList?.purposesList?.filter { pur ->
            ConsentState.publisherConfig?.legIntPurposes?.isNotEmpty()?.and(true)
                ?: false &&
                ConsentState.publisherConfig?.legIntPurposes?.contains(pur.id) ?: false
        }?.map { purpose: Purpose ->
            val isLockedForVendor =
                (ConsentState.configuration?.consentDataConfig?.publisher?.lockedPurposes?.contains(
                    purpose.id
                ) ?: false)
            (purpose.getTranslated(ConsentState.currentLanguage)).run {
                SwitchCategory(
                    purpose.id,
                    name.orEmpty(),
                    Purpose.Icons.getIconById(purpose.id),
                    ConsentState.purposesLegIntAllowed.contains(
                        purpose.id
                    ),
                    true,
                    98,
                    isLocked = isLockedForVendor
                )
            }
        }?.toMutableList() ?: ArrayList()
        setSecondAdapterData()

        thirdList = ConsentState.vendorList?.featuresList?.filter { pur ->
            ConsentState.publisherConfig?.features?.isNotEmpty()?.and(true)
                ?: false &&
                ConsentState.publisherConfig?.features?.contains(pur.id) ?: false
        }?.map { purpose ->
            (purpose.getTranslated(ConsentState.currentLanguage)).run {
                SwitchCategory(
                    purpose.id,
                    name.orEmpty(),
                    Feature.Icons.getIconById(purpose.id),
                    false,
                    false,
                    99
                )
            }
        }?.toMutableList() ?: ArrayList()
        setThirdAdapterData()
    }

    private fun setDataCategoriesAdapterData() {
        binding?.dataCategoriesHeader?.root?.visibility =
            if (dataCategories.isEmpty()) View.GONE else View.VISIBLE
        binding?.dataCategoriesHeader?.tvExpandTitle?.visibility =
            if (dataCategories.isEmpty()) View.GONE else View.VISIBLE
        dataCategoriesAdapter?.setCategories(dataCategories)
    }

    /**
     * Records the consent switch for the publisher or the current vendor, then rebuilds the rows
     * that read the changed sets.
     */
    override fun onConsentStateChanged(isChecked: Boolean) {
        // Toggles are ignored while no position was supplied to setData.
        if (itemPosition != -1) {
            if (itemId == -5) {
                // For the publisher, the transparency flag is updated, purposes are added only on
                // accept, and all three lists are rebuilt.
                ConsentState.transparencyConsent = isChecked
                updatePurposesOnVendorAccepted(itemId, isChecked)
                prepareListsForPublisher()
            } else {
                if (isChecked) {
                    // ConsentStore.getConsentList(itemType) is keyed by the 101 set in setData for
                    // vendors. The contains checks keep itemId in that list at most once, and make
                    // a repeated remove a no-op.
                    if (!ConsentStore.getConsentList(itemType).contains(itemId)) {
                        ConsentStore.getConsentList(itemType).add(itemId)
                    }
                } else {
                    if (ConsentStore.getConsentList(itemType).contains(itemId)) {
                        ConsentStore.getConsentList(itemType).remove(itemId)
                    }
                }
                // The consent and features lists are rebuilt because their rows read
                // purposesAllowed and specialFeaturesAllowed. secondList reads leg-int sets only
                // and is left alone.
                updatePurposesOnVendorAccepted(itemId, isChecked)
                prepareFirstList(itemId)
                prepareThirdList(itemId)
            }
        }
    }

    /**
     * Unlike the consent handler, this one has no itemPosition guard.
     */
    override fun onLegIntStateChanged(isChecked: Boolean) {
        if (itemId == -5) {
            ConsentState.transparencyLegIntConsent = isChecked
            // Publisher leg-int purposes are added only on check. The lists are rebuilt in both
            // directions.
            if (isChecked) {
                updateLegIntsOnVendorLegIntAccepted(-5)
            }
            prepareListsForPublisher()
        } else if (isChecked) {
            // The contains guard makes a repeated check a no-op, skipping the set update and the
            // rebuild as well.
            if (!ConsentState.vendorLegIntAllowed.contains(itemId)) {
                ConsentState.vendorLegIntAllowed.add(itemId)
                updateLegIntsOnVendorLegIntAccepted(itemId)
                prepareSecondList(itemId)
            }
        } else {
            // Unchecking removes only the vendor's id. purposesLegIntAllowed and secondList are
            // left unchanged.
            if (ConsentState.vendorLegIntAllowed.contains(itemId)) {
                ConsentState.vendorLegIntAllowed.remove(itemId)
            }
        }
    }

    /**
     * Flips isTurned on the row at the given position and pushes the whole list again.
     * ConsentState is never written here, and the next prepare call rebuilds the rows from the
     * shared sets. The position must be inside the list's bounds.
     */
    override fun onSwitchItemClicked(position: Int, itemType: Int, itemId: Int) {
        when (itemType) {
            96 -> {
                firstList[position].isTurned = firstList[position].isTurned.not()
                firstAdapter?.setCategories(firstList)
            }

            97 -> {
                firstList[position].isTurned = firstList[position].isTurned.not()
                firstAdapter?.setCategories(firstList)
            }

            98 -> {
                secondList[position].isTurned = secondList[position].isTurned.not()
                secondAdapter?.setCategories(secondList)
            }

            // Features and special features both live in thirdList, so either type flips a row
            // there.
            99, 100 -> {
                thirdList[position].isTurned = thirdList[position].isTurned.not()
                thirdAdapter?.setCategories(thirdList)
            }
        }
    }

    /**
     * Taps on a row name are ignored on this screen.
     */
    override fun onItemNameClicked(position: Int, itemId: Int, itemType: Int) = Unit

    override fun onBackClick() {
        activity?.onBackPressed()
    }

    /**
     * A reject-all link opens the deny dialog only when the host activity is a ParentHomeScreen.
     * Web page links open in WebViewScreen, and all other link types are ignored.
     */
    override fun onLinkClick(content: String, action: LinkContentType) {
        when (action) {
            LinkContentType.ACTION_REJECT_ALL -> {
                (requireActivity() as? ParentHomeScreen)?.showDenyAllDialog()
            }

            LinkContentType.WEB_PAGE -> openWebPage(content)

            else -> Unit
        }
    }

    /**
     * Uses the "introductions_url" extra key, not the "privacy_url" key used by the policy and
     * claim links. A null URL is passed on as it is.
     */
    private fun openWebPage(url: String?) {
        val i = Intent(requireActivity(), WebViewScreen::class.java)
        i.putExtra("introductions_url", url)
        startActivity(i)
    }

}
