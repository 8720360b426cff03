/*
 * Shows one purpose-like item from the consent vendor list with the vendors that name it, and
 * writes the user's consent and legitimate-interest switch choices into the shared ConsentState
 * and ConsentStore. On each resume, setData reads the item id and list code from the fragment
 * arguments, findData looks the item up and loads its texts, and findVendors rebuilds the rows and
 * a fresh PrivacyItemAdapter. Rows go into newVendorList in a fixed order: description, switches
 * card, optional consent header, firstList, optional legitimate-interest header, secondList,
 * footer. firstListIndex and secondListIndex record where the two foldable lists sit in that
 * order, so onShowHideList can hand them to the adapter. The switch callbacks update the global
 * state, mark rows in place and refresh the adapter.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.ui.activity.WebViewScreen
import consent.ConsentState
import databinding.PurposeDetailsBinding
import privacy.ui.PrivacyItemAdapter
import consent.ui.BackClickListener
import consent.ui.ConsentStateListener
import styling.applyBackgroundColor
import app.consent.util.ConsentStore
import app.consent.util.LinkClickListener
import app.consent.util.LinkContentType
import app.consent.util.VendorComparators

/**
 * Renders the details of a [Purpose], special purpose, feature or special feature together with the
 * vendors claiming consent or legitimate interest for it. The user can toggle consent and legitimate
 * interest for the item.
 */
class PurposeDetailsScreen : Fragment(), ConsentStateListener,
    BackClickListener, LinkClickListener {
    /**
     * Backing field for the view binding, set in onCreateView and cleared in onDestroyView, so
     * binding throws if it is read while no view exists.
     */
    private var _binding: PurposeDetailsBinding? = null
    private val binding get() = _binding!!

    private var navController: NavController? = null
    private var purposeDetailsAdapter: PrivacyItemAdapter? = null
    /**
     * Every row the adapter shows, in display order; each findVendors call rebuilds it from empty.
     */
    private var newVendorList = mutableListOf<VendorAdapterItem>()
    /**
     * Rows of the consent list: an optional publisher row, an optional third-party label and the
     * vendors claiming consent. The same item objects also sit in newVendorList, so flipping
     * isTurned here changes what the adapter shows.
     */
    private var firstList = mutableListOf<VendorAdapterItem>()
    /**
     * Rows of the legitimate-interest list, built the same way as firstList.
     */
    private var secondList = mutableListOf<VendorAdapterItem>()
    /**
     * -1 until findData loads an item; while it is -1 both switch callbacks return at once.
     */
    private var itemId = -1
    private var itemType = -1 // 96 purpose, 97 special purpose, 99 feature, 100 special feature
    private var itemPosition = -1
    /**
     * List code exactly as passed in. Unlike itemType, a 98 stays 98 here, and that changes the
     * lock flags and header texts.
     */
    private var itemListOf = -1
    /**
     * Row in newVendorList where firstList begins, counting the description, switches and consent
     * header rows before it; for example 3 when all three are present.
     */
    private var firstListIndex = 0
    /**
     * Counts every row before the footer, so it ends one past secondList's last row;
     * onShowHideList works back from it to find secondList's start.
     */
    private var secondListIndex = 0

    private var title = ""
    private var itemName = ""
    private var itemDescription = ""
    private var itemDescLegal = listOf<String>()
    /**
     * Open flags for the two lists. onShowHideList flips them, so true here means the next toggle
     * folds that list.
     */
    private var fistListVisible = true
    private var secondListVisible = true
    private var consentSwitchVisibility = false
    private var consentInitialState = false
    private var legIntSwitchVisibility = false
    private var legIntInitialState = false
    private var isPurposeLocked = false
    private var isLegIntLocked = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = PurposeDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Setting both flags to true before the rebuild means the two onShowHideList calls below
        // flip both to false.
        applyVariables()
        // Bundle.getInt gives 0 for a missing key, so a missing purposeId shows item 0; the !!
        // only fails when the fragment has no arguments at all.
        setData(arguments?.getInt("purposeId")!!, arguments?.getInt("listOf"), arguments?.getInt("position"))
        // Each call flips one list's flag and hands that list and its start row to the adapter, so
        // both lists start folded.
        onShowHideList(1)
        onShowHideList(2)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view-bound objects; the next findVendors builds a new adapter anyway.
        navController = null
        _binding = null
        purposeDetailsAdapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looks the controller up in the activity's navigation host rather than in this fragment's
        // own view.
        navController = Navigation.findNavController(requireActivity(),
            R.id.lrNavigationHostFragment)
    }

    override fun onConsentStateChanged(consentInitialState: Boolean) {
        // Ignores switch events that arrive before findData has set an item.
        if (itemId == -1 || itemType == -1) return
        if (consentInitialState) {
            // Vendors change only on a real state change. Switching on adds the item to the
            // ConsentStore list for its itemType and, for types 96 and 100, grants every vendor
            // that names it. Switching off removes the item but leaves the vendor grants as they
            // are.
            if (!ConsentStore.getConsentList(itemType).contains(itemId)) {
                ConsentStore.getConsentList(itemType).add(itemId)
                updateVendorsOnPurposeAccepted(itemId, itemType)
            }
        } else {
            if (ConsentStore.getConsentList(itemType).contains(itemId)) {
                ConsentStore.getConsentList(itemType).remove(itemId)
            }
        }

        this@PurposeDetailsScreen.consentInitialState = consentInitialState
        purposeDetailsAdapter?.setConsentInitialState(consentInitialState)
        // Switching on marks every firstList row as on, including the publisher and label rows;
        // switching off leaves the rows unchanged.
        firstList.forEach {
            if (consentInitialState) it.isTurned = consentInitialState
        }

        // Posted to the RecyclerView so the refresh runs after the current callback returns, not
        // inside it.
        binding.recyclerView.post { purposeDetailsAdapter?.notifyDataSetChanged() }
    }

    override fun onLegIntStateChanged(legIntInitialState: Boolean) {
        if (itemId == -1 || itemType == -1) return
        // Legitimate interest is always stored in purposesLegIntAllowed, whatever itemType is.
        // Unlike the consent handler, the vendor grant with code 103 runs on every switch-on, even
        // when the id was already present.
        if (legIntInitialState) {
            if (!ConsentState.purposesLegIntAllowed.contains(itemId)) {
                ConsentState.purposesLegIntAllowed.add(itemId)
            }
            updateVendorsOnPurposeAccepted(itemId, 103)
        } else {
            if (ConsentState.purposesLegIntAllowed.contains(itemId)) {
                ConsentState.purposesLegIntAllowed.remove(itemId)
            }
        }

        this@PurposeDetailsScreen.legIntInitialState = legIntInitialState
        purposeDetailsAdapter?.setLegIntInitialState(legIntInitialState)
        // Same rule as for firstList: only switching on changes the rows' turned state.
        secondList.forEach {
            if (legIntInitialState) it.isTurned = legIntInitialState
        }

        binding.recyclerView.post { purposeDetailsAdapter?.notifyDataSetChanged() }
    }

    override fun onLinkClick(content: String, contentType: LinkContentType) {
        // Web links open in WebViewScreen with the URL under the "introductions_url" extra.
        // Reject-all only works when the host activity is a ParentHomeScreen. Any other content
        // type is ignored.
        when (contentType) {
            LinkContentType.WEB_PAGE -> {
                // Open the link in the in-app web view
                val openLinkIntent = Intent(requireActivity(), WebViewScreen::class.java).apply {
                    putExtra("introductions_url", content)
                }
                startActivity(openLinkIntent)
            }
            LinkContentType.ACTION_REJECT_ALL -> {
                (requireActivity() as? ParentHomeScreen)?.showDenyAllDialog()
            }
            else -> {}
        }
    }

    override fun onBackClick() {
        // Back clicks go to the activity's own back handling.
        activity?.onBackPressed()
    }

    override fun onShowHideList(position: Int) {
        // Position 1 is the consent list and 2 the legitimate-interest list; any other value does
        // nothing. firstListIndex needs no correction, because nothing foldable sits before
        // firstList.
        if (position == 1) {
            fistListVisible = !fistListVisible
            purposeDetailsAdapter?.updateItems(firstList,
                fistListVisible,
                firstListIndex)
        } else if (position == 2) {
            secondListVisible = !secondListVisible
            // The offset is where secondList starts in newVendorList, because secondListIndex ends
            // one past its last row. Example: description 0, switches 1, first header 2, three
            // firstList rows 3 to 5, second header 6 and two secondList rows 7 to 8 give
            // secondListIndex 9, and 9 - 2 = 7; with firstList folded its three rows are not there.
            purposeDetailsAdapter?.updateItems(secondList,
                secondListVisible,
                secondListIndex - secondList.count() - if (fistListVisible) 0 else firstList.count())
        }
    }

    /**
     * Sets the data shown in this screen for the given item; retries after a short delay while the
     * fragment has no context yet.
     */
    fun setData(id: Int, listOf: Int?, position: Int?) {
        // Fields are written only once a context exists. Without one, the call re-posts itself
        // every 100 ms with no limit on tries, on a Handler bound to the calling thread's looper.
        if (context != null) {
            itemPosition = position ?: -1
            itemListOf = listOf ?: -1
            itemId = id
            // Computed here from the raw list code, but findVendors clears these values and
            // computes them again before it builds the adapter.
            setInitialSwitchStates()
            // findData gets the nullable list code. A null or unknown code matches no branch and
            // leaves the screen as it was.
            findData(id, listOf)
        } else {
            Handler().postDelayed({
                setData(id, listOf, position)
            }, 100)
        }
    }

    // region Rendering view on screen

    /**
     * Resets the list visibility and applies the background color from the UI config
     */
    private fun applyVariables() {
        fistListVisible = true
        secondListVisible = true
        // The color comes from the shared UI config, which may be null when no config is loaded.
        binding.pmPurposeDetailsParentLayout.applyBackgroundColor(ConsentState.uiConfig?.backgroundColor)
    }

    /**
     * Clear all previous screen data.
     */
    private fun clearAllStartingVariables() {
        newVendorList.clear()
        firstList.clear()
        secondList.clear()

        // Both indices restart at 0. Each add step after this advances them, so a rebuild without
        // this reset would shift both lists by the rows of the previous build.
        firstListIndex = 0
        secondListIndex = 0
        consentSwitchVisibility = false
        consentInitialState = false
        legIntSwitchVisibility = false
        legIntInitialState = false
    }

    /**
     * Sets initial switch states when user navigates to this screen, based on the consent data already
     * set for the current purpose.
     */
    private fun setInitialSwitchStates() {
        when (itemListOf) {
            // For 96 and 98, consent is on when the purpose is already allowed, or when the
            // publisher config both locks it and lists it among publisher purposes. Legitimate
            // interest follows the same rule against legIntPurposes and is also on whenever no
            // consent data exists yet. Example: consentData null and id 3 in no list gives consent
            // false and legitimate interest true.
            96, 98 -> {
                consentInitialState =
                    ConsentState.purposesAllowed.contains(itemId) || ((ConsentState.publisherConfig?.lockedPurposes?.contains(
                        itemId) ?: false) && (ConsentState.publisherConfig?.purposes?.contains(itemId) ?: false))
                legIntInitialState = ConsentState.consentData == null ||
                        ConsentState.purposesLegIntAllowed.contains(itemId) || ((ConsentState.publisherConfig?.lockedPurposes?.contains(
                    itemId) ?: false) && (ConsentState.publisherConfig?.legIntPurposes?.contains(itemId) ?: false))
            }
            // For special features both switches mirror specialFeaturesAllowed. Codes 97 and 99
            // change nothing here, so after clearAllStartingVariables both stay false.
            100 -> {
                legIntInitialState =
                    ConsentState.specialFeaturesAllowed.contains(itemId)
                consentInitialState =
                    ConsentState.specialFeaturesAllowed.contains(itemId)
            }
        }
    }

    /**
     * Add data in all lists to be displayed in the UI.
     */
    private fun findData(id: Int, types: Int?) {
        // Each branch searches a different vendor-list section by id and stores its texts in the
        // current language. If the vendor list is missing or the id is not found, findVendors is
        // skipped, so the previous rows and adapter stay on screen.
        when (types) {
            96, 98 -> {
                ConsentState.vendorList?.purposesList?.firstOrNull { it.id == id }?.let { tempItem ->
                    itemId = tempItem.id
                    // Code 98 reads the same purposes section and is stored with itemType 96, so
                    // the switch callbacks treat it as a purpose; only itemListOf keeps the 98.
                    itemType = 96
                    // Title, description and illustrations all fall back to empty values when
                    // localization or translation data is missing.
                    title =
                        ConsentState.langLocalization?.purposesDetailsTitle ?: ""
                    itemName =
                        tempItem.getTranslated(ConsentState.currentLanguage).formattedName
                    itemDescription =
                        tempItem.getTranslated(ConsentState.currentLanguage).description
                            ?: ""
                    itemDescLegal =
                        tempItem.getTranslated(ConsentState.currentLanguage).illustrations
                            ?: ArrayList()

                    // Gets the raw code, so 98 stays 98 and matches findVendors' 96, 98 branch.
                    findVendors(id, types)
                }
            }
            97 -> {
                ConsentState.vendorList?.specialPurposesList?.firstOrNull { it.id == id }?.let { tempItem ->
                    itemId = tempItem.id
                    itemType = 97
                    title =
                        ConsentState.langLocalization?.specialPurposeDetailsTitle ?: ""
                    itemName =
                        tempItem.getTranslated(ConsentState.currentLanguage).formattedName
                    itemDescription =
                        tempItem.getTranslated(ConsentState.currentLanguage).description
                            ?: ""
                    itemDescLegal =
                        tempItem.getTranslated(ConsentState.currentLanguage).illustrations
                            ?: ArrayList()

                    findVendors(id, types)
                }
            }
            99 -> {
                ConsentState.vendorList?.featuresList?.firstOrNull { it.id == id }?.let { tempItem ->
                    itemType = 99
                    itemId = tempItem.id
                    title =
                        ConsentState.langLocalization?.featureDetailsTitle ?: ""
                    itemName =
                        tempItem.getTranslated(ConsentState.currentLanguage).formattedName
                    itemDescription =
                        tempItem.getTranslated(ConsentState.currentLanguage).description
                            ?: ""
                    itemDescLegal =
                        tempItem.getTranslated(ConsentState.currentLanguage).illustrations
                            ?: ArrayList()

                    findVendors(id, types)
                }
            }
            100 -> {
                ConsentState.vendorList?.specialFeaturesList?.firstOrNull { it.id == id }?.let { tempItem ->
                    itemType = 100
                    itemId = tempItem.id
                    title =
                        ConsentState.langLocalization?.specialFeaturesDetailsTitle ?: ""
                    itemName =
                        tempItem.getTranslated(ConsentState.currentLanguage).formattedName
                    itemDescription =
                        tempItem.getTranslated(ConsentState.currentLanguage).description
                            ?: ""
                    itemDescLegal =
                        tempItem.getTranslated(ConsentState.currentLanguage).illustrations
                            ?: ArrayList()

                    findVendors(id, types)
                }
            }
        }
    }

    /**
     * Finds out how to render vendors based on a specific [Purpose]
     */
    private fun findVendors(id: Int, types: Int) {
        // Must run first: the add steps below append to the lists and advance the indices, and the
        // switch-state fields are reset here before they are computed again at the end.
        clearAllStartingVariables()
        var vendorsWithPurposeConsent = listOf<Vendor>()
        var vendorsWithPurposeLegInt = listOf<Vendor>()
        var showPubIsWithPurposeConsent = false
        var showPubIsWithPurposeLegInt = false

        val isPublisherEnabled =
            ConsentState.publisherConfig?.enabled ?: false

        // Purposes fill both the consent and legitimate-interest vendor lists. Special purposes
        // and features fill only the consent list. Special features also get no publisher row,
        // because both publisher flags stay false. Example: a vendor with purposes [1, 2] and
        // legIntPurposes [3] appears in the consent list of purpose 1 and the legitimate-interest
        // list of purpose 3.
        when (types) {
            96, 98 -> {
                ConsentState.vendorList?.vendorsList?.let { vendorList ->
                    vendorsWithPurposeConsent =
                        vendorList.filter { vendor ->
                            vendor.purposes?.contains(id) ?: false
                        }

                    vendorsWithPurposeLegInt =
                        vendorList.filter { vendor ->
                            vendor.legIntPurposes?.contains(id) ?: false
                        }
                }
                // The publisher flags already include isPublisherEnabled.
                showPubIsWithPurposeConsent =
                    (ConsentState.publisherConfig?.purposes?.contains(id) ?: false) && isPublisherEnabled
                showPubIsWithPurposeLegInt =
                    (ConsentState.publisherConfig?.legIntPurposes?.contains(id) ?: false) && isPublisherEnabled
            }
            97 -> {
                ConsentState.vendorList?.vendorsList?.let { vendorList ->
                    vendorsWithPurposeConsent =
                        vendorList.filter { vendor ->
                            (vendor.specialPurposes?.contains(id) ?: false)
                        }
                    vendorsWithPurposeLegInt = emptyList()
                }
                showPubIsWithPurposeConsent =
                    (ConsentState.publisherConfig?.specialPurposes?.contains(id) ?: false) && isPublisherEnabled
            }
            99 -> {
                ConsentState.vendorList?.vendorsList?.let { vendorList ->
                    vendorsWithPurposeConsent =
                        vendorList.filter { vendor -> vendor.features?.contains(id) ?: false }
                    vendorsWithPurposeLegInt = emptyList()
                }
                showPubIsWithPurposeConsent =
                    (ConsentState.publisherConfig?.features?.contains(id) ?: false) && isPublisherEnabled
            }
            100 -> {
                ConsentState.vendorList?.vendorsList?.let { vendorList ->
                    vendorsWithPurposeConsent =
                        vendorList.filter { vendor ->
                            vendor.specialFeatures?.contains(id) ?: false
                        }
                    vendorsWithPurposeLegInt = emptyList()
                }
            }
            else -> {
                vendorsWithPurposeConsent = emptyList()
                vendorsWithPurposeLegInt = emptyList()
            }
        }

        // Code 96 asks ConsentState whether the item is allowed, 97 is always locked, and every
        // other code, 98 included, is unlocked.
        isPurposeLocked = if (itemListOf == 96) {
            ConsentState.isPurposeAllowed(itemId)
        } else itemListOf == 97

        isLegIntLocked = if (itemListOf == 96) {
            ConsentState.isLegIntPurposeAllowed(itemId)
        } else itemListOf == 97

        // Order matters. Rows are appended in call order, and each step advances only the indices
        // of lists that come after its rows, so reordering these calls would give onShowHideList
        // wrong offsets. The publisher steps fill firstList and secondList, which only reach
        // newVendorList in the addVendorsClaiming calls.
        addHeaderAndDescription()
        addConsentAndLegIntSwitches()
        addShowHideViewForFirstList(showPubIsWithPurposeConsent,
            isPublisherEnabled,
            vendorsWithPurposeConsent.isEmpty())
        addPublisherForFirstList(showPubIsWithPurposeConsent,
            isPublisherEnabled,
            vendorsWithPurposeConsent.isEmpty())
        addVendorsClaimingConsent(vendorsWithPurposeConsent)

        addShowHideViewForSecondList(showPubIsWithPurposeLegInt,
            isPublisherEnabled,
            vendorsWithPurposeLegInt.isEmpty())
        addPublisherForSecondList(showPubIsWithPurposeLegInt,
            isPublisherEnabled,
            vendorsWithPurposeLegInt.isEmpty())
        addVendorsClaimingLegInt(vendorsWithPurposeLegInt)

        // The footer comes last and is not counted in either index.
        addIabView()
        // Computed again because clearAllStartingVariables reset these fields; the adapter below
        // takes the new values.
        setInitialSwitchStates()

        // A new adapter for each build. It holds newVendorList, gets this fragment as its
        // listeners, and starts from the switch visibilities, initial states and lock flags
        // computed above.
        purposeDetailsAdapter = PrivacyItemAdapter(
            itemId = itemId,
            itemListOf,
            title,
            itemName,
            itemDescription,
            itemDescLegal,
            this,
            ConsentState.langLocalization,
            ConsentState.uiConfig,
            newVendorList,
            switchListeners = this,
            showHideListener = this,
            regularFontName = ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName,
            boldFontName = ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidSemiBoldFontName,
            consentSwitchVisibility = consentSwitchVisibility,
            legIntSwitchVisibility = legIntSwitchVisibility,
            consentInitialState,
            legIntInitialState,
            isPurposeLocked,
            isLegIntLocked
        )
        binding.recyclerView.adapter = purposeDetailsAdapter
        // setItems gets the same list already passed to the constructor.
        purposeDetailsAdapter?.setItems(newVendorList)
    }

    /**
     * Adds card with switches to accept/disagree standard Purpose / LegInt
     */
    private fun addConsentAndLegIntSwitches() {
        // TYPE_STACK_VIEW is the switches card. It comes before both lists, so both indices advance.
        newVendorList.add(VendorAdapterItem(null, null, null,
            PrivacyItemAdapter.TYPE_STACK_VIEW))
        firstListIndex++
        secondListIndex++
    }

    /**
     * Adds description TextView for current Purpose
     */
    private fun addHeaderAndDescription() {
        // 98 shares the purpose text, and codes with no branch of their own fall back to the intro
        // description.
        val descriptionTitle = when (itemListOf) {
            96, 98 -> {
                ConsentState.langLocalization?.purposesDetailsDescription ?: ""
            }
            97 -> {
                ConsentState.langLocalization?.specialPurposeDetailsDescription ?: ""
            }
            99 -> {
                ConsentState.langLocalization?.featureDetailsDescription ?: ""
            }
            100 -> {
                ConsentState.langLocalization?.specialFeaturesDetailsDescription ?: ""
            }
            else -> {
                ConsentState.langLocalization?.introDescription ?: ""
            }
        }

        // TYPE_VENDOR_TITLE is the description row, always the first item after the clear.
        newVendorList.add(VendorAdapterItem(null, descriptionTitle, null,
            PrivacyItemAdapter.TYPE_VENDOR_TITLE))
        firstListIndex++
        secondListIndex++
    }

    /**
     * Adds show/hide item in first list for vendors claiming consent
     */
    private fun addShowHideViewForFirstList(
        showPublisherCs: Boolean,
        isPublisherEnabled: Boolean,
        isEmpty: Boolean,
    ) {
        // A header is added only when a publisher row or at least one vendor will follow.
        // Otherwise the indices stay put and the consent switch stays hidden, since
        // clearAllStartingVariables set its visibility to false.
        if ((showPublisherCs && isPublisherEnabled) ||
            !isEmpty
        ) {
            // Codes 96 and 97 use the consent wording; 98, 99 and 100 use the feature wording.
            val contentDescription = when (itemListOf) {
                96, 97 -> {
                    ConsentState.langLocalization?.accessibilityVendorsConsent ?: ""
                }
                else -> {
                    ConsentState.langLocalization?.accessibilityFeatureVendors ?: ""
                }
            }

            val headerText = when (itemListOf) {
                96, 97 -> {
                    ConsentState.langLocalization?.purposeDetailsRequiringConsentFor ?: ""
                }
                else -> {
                    ConsentState.langLocalization?.featureDetailsProcessingDataFor ?: ""
                }
            }

            // The first argument, 1, is the position onShowHideList takes for this list.
            newVendorList.add(VendorAdapterItem(1, headerText, null,
                PrivacyItemAdapter.TYPE_GROUP_VIEW, null,
                contentDescription = contentDescription))
            // This header sits before firstList and before secondList, so it advances both
            // indices.
            firstListIndex++
            secondListIndex++

            fistListVisible = true
            // Features (99) never show the consent switch, even when their list is shown.
            consentSwitchVisibility = itemListOf != 99
        }
    }

    /**
     * Adds show/hide item in second list for vendors claiming legitimate interest
     */
    private fun addShowHideViewForSecondList(
        showPublisherLi: Boolean,
        isPublisherEnabled: Boolean,
        isEmpty: Boolean,
    ) {
        if (showPublisherLi && isPublisherEnabled ||
            !isEmpty
        ) {
            val headerText = ConsentState.langLocalization?.purposeDetailsClaimingLegitimateInterestFor ?: ""
            val contentDescription = ConsentState.langLocalization?.accessibilityVendorsLI ?: ""
            // The first argument, 2, is the position onShowHideList takes for this list.
            newVendorList.add(VendorAdapterItem(2, headerText, null,
                PrivacyItemAdapter.TYPE_GROUP_VIEW, null,
                contentDescription = contentDescription))
            // Only secondListIndex moves, because this header comes after firstList.
            secondListIndex++

            secondListVisible = true
            // As for consent, features (99) never show the legitimate-interest switch.
            legIntSwitchVisibility = itemListOf != 99
        }
    }

    /**
     * Adds the TextView for the publisher when claiming purpose consent
     */
    private fun addPublisherForFirstList(
        showPublisherCs: Boolean,
        isPublisherEnabled: Boolean,
        isEmpty: Boolean,
    ) {
        // The publisher row's switch mirrors transparencyConsent. It counts only toward
        // secondListIndex, because it lies inside firstList, after firstListIndex.
        if (isPublisherEnabled && showPublisherCs) {
            firstList.add(VendorAdapterItem(null, ConsentState.configuration?.consentDataConfig?.publisher?.name ?: "",
                ConsentState.transparencyConsent,
                PrivacyItemAdapter.TYPE_SWITCH_VIEW,
                null,
                ConsentState.hasPublisherPurposes(),
                ConsentState.isPurposeLockedByPublisher(itemId)))
            secondListIndex++
        }

        // The third-party label uses TYPE_HEADER here and TYPE_VENDOR_HEADER in the second list.
        if (!isEmpty) {
            // The label is also a firstList row, so only secondListIndex advances.
            firstList.add(VendorAdapterItem(null,
                ConsentState.langLocalization?.thirdPartyVendors ?: "",
                null, PrivacyItemAdapter.TYPE_HEADER))
            secondListIndex++
        }
    }

    /**
     * Adds the TextView for the publisher when claiming legitimate interest
     */
    private fun addPublisherForSecondList(
        showPublisherLI: Boolean,
        isPublisherEnabled: Boolean,
        isEmpty: Boolean,
    ) {
        // The publisher row's switch mirrors transparencyLegIntConsent and counts as a row of
        // secondList.
        if (isPublisherEnabled && showPublisherLI) {
            secondList.add(VendorAdapterItem(null,
                ConsentState.configuration?.consentDataConfig?.publisher?.name ?: "",
                ConsentState.transparencyLegIntConsent,
                PrivacyItemAdapter.TYPE_SWITCH_VIEW,
                null,
                ConsentState.hasPublisherLegInt(),
                ConsentState.isPurposeLockedByPublisher(itemId)))
            secondListIndex++
        }

        if (!isEmpty) {
            secondList.add(VendorAdapterItem(null,
                ConsentState.langLocalization?.thirdPartyVendors ?: "",
                null, PrivacyItemAdapter.TYPE_VENDOR_HEADER))
            secondListIndex++
        }
    }

    /**
     * Adds the view for the IAB consent text
     */
    private fun addIabView() {
        // The footer closes the rows and is not counted, so secondListIndex ends at its position.
        newVendorList.add(
            VendorAdapterItem(null, null, null, PrivacyItemAdapter.TYPE_FOOTER))
    }

    /**
     * Add all vendors that claim consent
     */
    private fun addVendorsClaimingConsent(vendorsWithPurposeConsent: List<Vendor>) {
        // Vendors are sorted with VendorComparators. Each row's switch comes from vendorsAllowed
        // and its lock from isPurposeLockedForVendor for the shown item; each row also advances
        // secondListIndex, since it precedes secondList.
        if (vendorsWithPurposeConsent.isNotEmpty()) {
            vendorsWithPurposeConsent.sortedWith(VendorComparators).forEach { vendor ->
                firstList.add(VendorAdapterItem(
                    vendor.id,
                    vendor.name ?: "",
                    ConsentState.vendorsAllowed.contains(vendor.id),
                    PrivacyItemAdapter.TYPE_VENDOR_VIEW,
                    vendor.isCustom,
                    ConsentState.hasPurposes(vendor),
                    ConsentState.isPurposeLockedForVendor(itemId, vendor.id))
                )
                secondListIndex++
            }
        }
        // Runs even when there are no vendors, so a publisher row already in firstList still
        // reaches newVendorList. addAll adds the same item objects, not copies.
        newVendorList.addAll(firstList)
    }

    /**
     * Add all vendors that claim legitimate interest
     */
    private fun addVendorsClaimingLegInt(vendorsWithPurposeLegInt: List<Vendor>) {
        // Needs no emptiness check: forEach on an empty list adds nothing, and secondList is still
        // appended below. Each row's switch comes from vendorLegIntAllowed.
        vendorsWithPurposeLegInt.sortedWith(VendorComparators).forEach { vendor ->
            secondList.add(VendorAdapterItem(
                vendor.id,
                vendor.name ?: "",
                ConsentState.vendorLegIntAllowed.contains(vendor.id),
                PrivacyItemAdapter.TYPE_VENDOR_VIEW,
                vendor.isCustom,
                ConsentState.hasLegIntPurposes(vendor),
                ConsentState.isPurposeLockedForVendor(itemId, vendor.id))
            )
            secondListIndex++
        }
        newVendorList.addAll(secondList)
    }

    /**
     * Update list of vendors on purpose toggle change
     */
    private fun updateVendorsOnPurposeAccepted(id: Int, typeOf: Int?) {
        // Only grants, never revokes. Codes other than 96, 100 and 103, including 97, 99 and null,
        // do nothing.
        when (typeOf) {
            // Grants consent to every vendor that names the purpose, and turns on publisher
            // consent when the publisher purpose is enabled.
            96 -> {
                ConsentState.vendorList?.vendorsList?.filter { vendor ->
                    vendor.purposes?.contains(id) ?: false
                }?.forEach {
                    ConsentState.vendorsAllowed.add(it.id)
                }

                // apply choice for publisher purposes
                if (ConsentState.isPublisherPurposeEnabled(id)) {
                    ConsentState.transparencyConsent = true
                }
            }
            // Special features grant consent through the same vendorsAllowed set as purposes.
            100 -> {
                ConsentState.vendorList?.vendorsList?.filter { vendor ->
                    vendor.specialFeatures?.contains(id) ?: false
                }?.forEach {
                    ConsentState.vendorsAllowed.add(it.id)
                }
            }
            // Grants legitimate interest to every vendor that claims it for the purpose, plus the
            // publisher's legitimate-interest flag when that is enabled.
            103 -> {
                ConsentState.vendorList?.vendorsList?.filter { vendor ->
                    vendor.legIntPurposes?.contains(id) ?: false
                }?.forEach {
                    ConsentState.vendorLegIntAllowed.add(it.id)
                }
                // apply choice for publisher li purposes
                if (ConsentState.isPublisherLegIntEnabled(id)) {
                    ConsentState.transparencyLegIntConsent = true
                }
            }
        }
    }

    // endregion
}
