/*
 * Keeps one process-wide, mutable consent state and answers consent questions from it. init reads
 * saved consent data through LRPrivacyManagerHelper, or seeds legitimate-interest defaults when
 * none exists, and then gathers the distinct purposes that vendors declare. The query methods
 * combine vendorList, the lockedPurposesPerVendor entries in configuration and publisherConfig to
 * decide whether a purpose is locked, allowed or consented to. The category and notice builders
 * turn purposes and special features into lists in the current language. vendorList, configuration
 * and publisherConfig must be assigned before init and the queries run, because those steps read
 * them and otherwise return false or empty results.
 */
package consent

import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.model.configuration.UiConfig
import util.filteredIds

/**
 * Holds the current consent state including the vendor list, configuration,
 * user consent data, and publisher configuration.
 */
object ConsentState {

    var uiConfig: UiConfig? = null
    var langLocalization: LangLocalization? = null
    /**
     * Only the consentDataConfig and disclosure settings of this configuration are read here:
     * publisher enabled, purposeOneTreatment, lockedPurposesPerVendor and hideCustomPurposes.
     */
    var configuration: Configuration? = null

    /**
     * Source for every purpose, special feature, stack and vendor lookup; while it is null, nearly
     * every query returns false or an empty list.
     */
    var vendorList: VendorList? = null
    /**
     * Non-null means stored consent exists; init and initPublisherFlags both branch on this.
     */
    var consentData: ConsentData? = null

    var publisherConfig: PublisherConfiguration? = null
    /**
     * Distinct union of all vendors' purposes, filled by recomputeVendorPurposes; hasFullConsent
     * uses its size as the number of purposes it expects.
     */
    var vendorPurposes: MutableList<Int> = mutableListOf()
    var vendorLegIntPurposes: MutableList<Int> = mutableListOf()

    /**
     * loadConsentData overwrites both flags with stored values, falling back to false when they
     * are missing.
     */
    var transparencyConsent = false
    var transparencyLegIntConsent = true

    /**
     * loadConsentData replaces these sets with the ones returned by consentData, or with new empty
     * sets.
     */
    var specialFeaturesAllowed = mutableSetOf<Int>()
    var purposesAllowed = mutableSetOf<Int>()
    var purposesLegIntAllowed = mutableSetOf<Int>()
    var vendorsAllowed = mutableSetOf<Int>()
    var vendorLegIntAllowed = mutableSetOf<Int>()
    /**
     * Purposes in this set that the user left unallowed are not counted against full consent in
     * hasFullConsent.
     */
    var flexiblePurposeIds = mutableSetOf<Int>()

    /**
     * The order matters: stored data decides between defaults and saved choices, and
     * recomputeVendorPurposes needs vendorList to be set already, or vendorPurposes stays empty.
     */
    fun init() {
        consentData = LRPrivacyManagerHelper.getConsentData()
        if (consentData == null) loadDefaultVendorSets() else loadConsentData()
        recomputeVendorPurposes()
    }

    /**
     * Only the nullable references are reset; the id sets, vendorPurposes and the transparency
     * flags keep their current values.
     */
    fun clear() {
        uiConfig = null
        langLocalization = null
        configuration = null
        vendorList = null
        consentData = null
        publisherConfig = null
    }

    /**
     * Applies only when no consent is stored and the publisher is enabled. Only non-emptiness is
     * tested: lockedPurposes [1] with purposes [2] still sets transparencyConsent.
     */
    fun initPublisherFlags() {
        if (consentData != null) return
        if (configuration?.consentDataConfig?.publisher?.enabled != true) return
        if (!publisherConfig?.lockedPurposes.isNullOrEmpty() && !publisherConfig?.purposes.isNullOrEmpty())
            transparencyConsent = true
        if (!publisherConfig?.lockedPurposes.isNullOrEmpty() && !publisherConfig?.legIntPurposes.isNullOrEmpty())
            transparencyLegIntConsent = true
    }

    /**
     * Read from the helper on every access; the builders copy it once per call, so one list never
     * mixes languages.
     */
    val currentLanguage: String
        get() = LRPrivacyManagerHelper.getLanguage()

    /**
     * Standalone purposes come first, then standalone special features; ids that belong to any
     * stack are left out of both.
     */
    fun getCategories(): List<Category> {
        val language = currentLanguage
        return (buildPurposeCategories(language) + buildSpecialFeatureCategories(language)).toMutableList()
    }

    /**
     * Same layout as getCategories, but limited to the ids that this stack lists.
     */
    fun getStackCategories(stack: Stack): List<Category> {
        val language = currentLanguage
        return (buildStackPurposeCategories(stack, language) + buildStackSpecialFeatureCategories(stack, language)).toMutableList()
    }

    fun hasPurposeById(id: Int) = vendorList?.purposesList?.any { it.id == id } ?: false

    fun hasSpecialFeatureById(id: Int) = vendorList?.specialFeaturesList?.any { it.id == id } ?: false

    fun buildConsentNotices(): List<ConsentNotice> {
        val fullList = arrayListOf<ConsentNotice>()
        val currentLanguage = currentLanguage
        var purposeOrder = 0
        vendorList?.purposesList?.forEach {
            if (hasPurposeById(it.id)) fullList.add(
                ConsentNotice(
                    it.getTranslated(currentLanguage).name,
                    Purpose.Icons.getIconById(it.id),
                    it.id,
                    96,
                    purposeOrder++
                )
            )
        }
        // This counter starts again at 0, so special-feature orders overlap with purpose orders.
        var spFeatureOrder = 0
        vendorList?.specialFeaturesList?.forEach {
            if (hasSpecialFeatureById(it.id)) fullList.add(
                ConsentNotice(
                    it.getTranslated(currentLanguage).name,
                    SpecialFeature.Icons.getIconById(it.id),
                    it.id,
                    100,
                    spFeatureOrder++
                )
            )
        }
        return fullList
    }

    /**
     * Consent purposes of vendors are checked first, then the publisher purposes;
     * legitimate-interest lists are not consulted, and neither is the publisher enabled flag.
     */
    fun isPurposeDeclared(purposeId: Int): Boolean {
        if (vendorList?.vendorsList?.any { it.purposes?.contains(purposeId) == true } == true) return true
        return publisherConfig?.purposes?.contains(purposeId) == true
    }

    fun isPublisherEnabled() = publisherConfig?.enabled == true

    /**
     * Emptiness is tested after filteredIds, so a list that filteredIds reduces to nothing counts
     * as having no publisher purposes.
     */
    fun hasPublisherPurposes() = !publisherConfig?.purposes?.filteredIds().isNullOrEmpty()

    fun hasPublisherLegInt() = !publisherConfig?.legIntPurposes.isNullOrEmpty()

    /**
     * Every vendor with purposes must be in vendorsAllowed, for example 3 such vendors with 2
     * allowed gives 2 != 3 and false. When the publisher is enabled, transparencyConsent is also
     * required. A null vendorList yields false.
     */
    fun isVendorConsentComplete(): Boolean {
        val vendorsWithPurposes = vendorList?.vendorsList?.filter { hasPurposes(it) }
        val allowedVendors = vendorsWithPurposes?.map { it.id }?.toSet()?.filter { vendorsAllowed.contains(it) }
        val allVendorsHaveConsent = allowedVendors != null && allowedVendors.size == (vendorsWithPurposes?.size ?: 0)
        val publisherConsentMet = if (isPublisherEnabled()) transparencyConsent else true
        return allVendorsHaveConsent && publisherConsentMet
    }

    /**
     * Both lists must be non-empty and every filtered publisher purpose must be locked: locked
     * [1,2,3] with purposes [2,3] gives true, while purposes [2,4] gives false.
     */
    fun allLockedPurposesCovered(): Boolean {
        val lockedPurposes = publisherConfig?.lockedPurposes?.filteredIds() ?: emptyList()
        val allPurposes = publisherConfig?.purposes?.filteredIds() ?: emptyList()
        return allPurposes.isNotEmpty() && lockedPurposes.isNotEmpty() && lockedPurposes.containsAll(allPurposes)
    }

    /**
     * Same test as allLockedPurposesCovered for legitimate-interest purposes, but without
     * filteredIds.
     */
    fun areLegIntCoveredByLocked(): Boolean {
        val lockedPurposes = publisherConfig?.lockedPurposes ?: emptyList()
        val allLegIntPurposes = publisherConfig?.legIntPurposes ?: emptyList()
        return allLegIntPurposes.isNotEmpty() && lockedPurposes.isNotEmpty() && lockedPurposes.containsAll(allLegIntPurposes)
    }

    /**
     * An unknown vendor, or one without purposes, fails the first check and short-circuits before
     * the non-null assertion. Only the first lockedPurposesPerVendor entry for the vendor is used.
     */
    fun areVendorPurposesLocked(vendorId: Int): Boolean {
        val vendor = vendorList?.vendorsList?.firstOrNull { it.id == vendorId }
        val allLocked = configuration?.consentDataConfig?.lockedPurposesPerVendor
            ?.firstOrNull { it.vendorId == vendorId }?.purposes?.toList()?.filteredIds() ?: emptyList()
        return vendor?.purposes?.isNotEmpty() == true && allLocked.isNotEmpty() && allLocked.containsAll(vendor?.purposes!!)
    }

    /**
     * Compares the vendor's legitimate-interest purposes with the same per-vendor locked purposes
     * list used for consent purposes.
     */
    fun isLegIntVendorLocked(vendorId: Int): Boolean {
        val vendor = vendorList?.vendorsList?.firstOrNull { it.id == vendorId }
        val allLocked = configuration?.consentDataConfig?.lockedPurposesPerVendor
            ?.firstOrNull { it.vendorId == vendorId }?.purposes?.toList() ?: emptyList()
        return vendor?.legIntPurposes?.isNotEmpty() == true && allLocked.isNotEmpty() && allLocked.containsAll(vendor?.legIntPurposes!!)
    }

    /**
     * False when the vendor has no entry; only the first entry matching the vendor id is checked.
     */
    fun isPurposeLockedForVendor(purposeId: Int, vendorId: Int): Boolean =
        configuration?.consentDataConfig?.lockedPurposesPerVendor
            ?.firstOrNull { it.vendorId == vendorId }?.purposes?.contains(purposeId) == true

    /**
     * A null purposes or legIntPurposes list makes its comparison false, so the lockedPurposes
     * check is still reached. For example, purposes null and legInt [3] with id 5 returns whatever
     * lockedPurposes says about 5.
     */
    fun isPurposeLockedByPublisher(id: Int): Boolean {
        if (!isPublisherEnabled() || (publisherConfig?.purposes?.contains(id) == false &&
                    publisherConfig?.legIntPurposes?.contains(id) == false)) return false
        return publisherConfig?.lockedPurposes?.contains(id) == true
    }

    /**
     * The return inside the inlined forEach exits the whole method at the first allowed vendor
     * that declares the purpose; otherwise it falls back to publisher declaration plus
     * transparencyConsent.
     */
    fun hasConsentForPurpose(purposeId: Int): Boolean {
        vendorList?.vendorsList
            ?.filter { it.purposes?.contains(purposeId) == true }
            ?.map { it.id }
            ?.forEach { if (vendorsAllowed.contains(it)) return true }
        return isPublisherPurposeEnabled(purposeId) && transparencyConsent
    }

    /**
     * Decides whether a purpose is forced on. If no vendor declares it, the publisher lock
     * decides. If vendors declare it, all of them must be locked. For example, vendors 10 and 20
     * declare 3 but only vendor 10 locks it, which gives false.
     */
    fun isPurposeAllowed(purposeId: Int): Boolean {
        val vendorsWithPurpose = vendorList?.vendorsList?.filter { it.purposes?.contains(purposeId) == true }?.map { it.id } ?: emptyList()
        val publisherPurposeEnabled = publisherConfig?.purposes?.filter { it == purposeId }
        val vendorsWithLockedPurpose = configuration?.consentDataConfig?.lockedPurposesPerVendor
            ?.filter { it.purposes?.contains(purposeId) == true }?.map { it.vendorId } ?: emptyList()
        return when {
            // The branches are ordered. A null publisherPurposeEnabled skips the isEmpty test, so
            // the branch then matches only when the publisher is disabled. The last branch needs
            // both the vendor locks and the publisher lock.
            vendorsWithPurpose.isEmpty() && (!isPublisherEnabled() || publisherPurposeEnabled?.isEmpty() == true) -> false
            vendorsWithPurpose.isEmpty() && publisherPurposeEnabled?.isNotEmpty() == true -> isPurposeLockedByPublisher(purposeId)
            vendorsWithPurpose.isNotEmpty() && (!isPublisherEnabled() || publisherPurposeEnabled.isNullOrEmpty()) -> areAllVendorsLocked(vendorsWithLockedPurpose, vendorsWithPurpose)
            areAllVendorsLocked(vendorsWithLockedPurpose, vendorsWithPurpose) && isPurposeLockedByPublisher(purposeId) -> true
            else -> false
        }
    }

    /**
     * Same decision for legitimate-interest purposes; the locked vendors are still found through
     * the purposes lists of lockedPurposesPerVendor.
     */
    fun isLegIntPurposeAllowed(purposeId: Int): Boolean {
        val vendorsWithLegIntPurpose = vendorList?.vendorsList?.filter { it.legIntPurposes?.contains(purposeId) == true }?.map { it.id } ?: emptyList()
        val publisherLegIntEnabled = publisherConfig?.legIntPurposes?.filter { it == purposeId }
        val vendorsWithLockedPurpose = configuration?.consentDataConfig?.lockedPurposesPerVendor
            ?.filter { it.purposes?.contains(purposeId) == true }?.map { it.vendorId } ?: emptyList()
        return when {
            vendorsWithLegIntPurpose.isEmpty() && (!isPublisherEnabled() || publisherLegIntEnabled?.isEmpty() == true) -> false
            vendorsWithLegIntPurpose.isEmpty() && publisherLegIntEnabled?.isNotEmpty() == true -> isPurposeLockedByPublisher(purposeId)
            vendorsWithLegIntPurpose.isNotEmpty() && (!isPublisherEnabled() || publisherLegIntEnabled.isNullOrEmpty()) -> areAllVendorsLocked(vendorsWithLockedPurpose, vendorsWithLegIntPurpose)
            areAllVendorsLocked(vendorsWithLockedPurpose, vendorsWithLegIntPurpose) && isPurposeLockedByPublisher(purposeId) -> true
            else -> false
        }
    }

    /**
     * Only this check applies filteredIds; the legitimate-interest and special-purpose checks use
     * the raw lists.
     */
    fun hasPurposes(vendor: Vendor) = vendor.purposes?.filteredIds()?.isNotEmpty() == true

    fun hasLegIntPurposes(vendor: Vendor) = vendor.legIntPurposes?.isNotEmpty() == true

    fun hasSpecialPurposes(vendor: Vendor) = vendor.specialPurposes?.isNotEmpty() == true

    /**
     * Duplicates and order don't matter, for example locked [10,20,30] covering claimants [10,20]
     * gives true; an empty list on either side gives false.
     */
    fun areAllVendorsLocked(lockedPurposeVendors: List<Int?>, vendorsClaimingPurpose: List<Int?>): Boolean =
        vendorsClaimingPurpose.isNotEmpty() && lockedPurposeVendors.isNotEmpty() && lockedPurposeVendors.containsAll(vendorsClaimingPurpose)

    /**
     * Needs a publisher config, the purpose in its list and enabled set to true; a missing config
     * returns false.
     */
    fun isPublisherPurposeEnabled(purposeId: Int?): Boolean {
        val publisher = publisherConfig ?: return false
        return publisher.purposes?.contains(purposeId) == true && publisher.enabled == true
    }

    fun isPublisherLegIntEnabled(purposeId: Int?): Boolean {
        val publisher = publisherConfig ?: return false
        return publisher.legIntPurposes?.contains(purposeId) == true && publisher.enabled == true
    }

    /**
     * With vendorPurposes [1,2,3], allowed {2,3} and purposeOneTreatment on, the expected count
     * drops to 2, which matches, so purposes pass. All special features must also be allowed; when
     * vendorList is null, both sizes are null and that part counts as equal.
     */
    fun hasFullConsent(): Boolean {
        val userAllowedPurposes = vendorPurposes.filter { purposesAllowed.contains(it) }
        val userAllowedFeatures = vendorList?.specialFeaturesList?.map { it.id }?.toSet()?.filter { specialFeaturesAllowed.contains(it) }

        // Purposes left unchecked that need no consent are not counted as expected
        var expectedPurposesCount = vendorPurposes.size
        val isFlexible = configuration?.consentDataConfig?.purposeOneTreatment == true
        if (isFlexible && vendorPurposes.contains(1) && !userAllowedPurposes.contains(1)) expectedPurposesCount -= 1
        flexiblePurposeIds.forEach { if (vendorPurposes.contains(it) && !userAllowedPurposes.contains(it)) expectedPurposesCount -= 1 }

        return userAllowedPurposes.size == expectedPurposesCount && userAllowedFeatures?.size == vendorList?.specialFeaturesList?.size
    }

    /**
     * Runs only without stored consent. Vendors that have any legitimate-interest or special
     * purpose are pre-allowed for legitimate interest, and all their legitimate-interest purposes
     * are pre-allowed; consent sets are left untouched.
     */
    private fun loadDefaultVendorSets() {
        vendorList?.vendorsList?.forEach {
            if (it.legIntPurposes.orEmpty().isNotEmpty() || it.specialPurposes.orEmpty().isNotEmpty()) vendorLegIntAllowed.add(it.id)
            // The inner it shadows the vendor and is a purpose id.
            it.legIntPurposes?.forEach { purposesLegIntAllowed.add(it) }
        }
    }

    private fun loadConsentData() {
        transparencyConsent = consentData?.publisherTransparencyConsent?.hasConsent() ?: false
        transparencyLegIntConsent = consentData?.publisherTransparencyConsent?.hasLegIntConsent() ?: false
        specialFeaturesAllowed = consentData?.specialFeaturesAllowed ?: mutableSetOf()
        purposesAllowed = consentData?.purposesAllowed ?: mutableSetOf()
        purposesLegIntAllowed = consentData?.purposesLegIntAllowed ?: mutableSetOf()
        vendorsAllowed = consentData?.vendorsAllowed ?: mutableSetOf()
        vendorLegIntAllowed = consentData?.vendorLegIntAllowed ?: mutableSetOf()
    }

    /**
     * Lists are appended to and then deduplicated; distinct keeps first-seen order, so vendors
     * with [1,2] and [2,3] give [1,2,2,3] and then [1,2,3].
     */
    private fun recomputeVendorPurposes() {
        vendorList?.vendorsList?.forEach {
            vendorPurposes.addAll(it.purposes ?: emptyList())
            vendorLegIntPurposes.addAll(it.legIntPurposes ?: emptyList())
        }
        vendorPurposes = vendorPurposes.distinct().toMutableList()
        vendorLegIntPurposes = vendorLegIntPurposes.distinct().toMutableList()
    }

    /**
     * Special features named by any stack are skipped; getStackCategories lists them under their
     * stack.
     */
    private fun buildSpecialFeatureCategories(currentLanguage: String): List<Category> {
        val result = mutableListOf<Category>()
        val diclosedOneSet = mutableListOf<Int>()
        vendorList?.stacksList?.forEach { it.specialFeatures?.let { features -> diclosedOneSet.addAll(features) } }
        vendorList?.specialFeaturesList?.filter { !diclosedOneSet.contains(it.id) }?.forEach {
            if (hasSpecialFeatureById(it.id)) addSpecialFeatureCategory(it, result, currentLanguage)
        }
        return result
    }

    private fun buildStackSpecialFeatureCategories(stack: Stack, currentLanguage: String): List<Category> {
        val result = mutableListOf<Category>()
        vendorList?.specialFeaturesList?.filter { stack.specialFeatures?.contains(it.id) == true }?.forEach {
            if (hasSpecialFeatureById(it.id)) addSpecialFeatureCategory(it, result, currentLanguage)
        }
        return result
    }

    /**
     * The name becomes empty when the translation has none; the single Description pairs the
     * translated text with an empty string, and the category starts unselected, collapsed and
     * visible.
     */
    fun addSpecialFeatureCategory(specialFeature: SpecialFeature, list: MutableList<Category>, currentLanguage: String) {
        list.add(
            Category(
                specialFeature.getTranslated(currentLanguage).name.orEmpty(), 0,
                mutableListOf(Description(specialFeature.getTranslated(currentLanguage).description, "")),
                isSelected = false, isExpanded = false, isVisible = true
            )
        )
    }

    /**
     * A purpose is skipped when any stack lists it or when isPurposeVisible rejects it.
     */
    private fun buildPurposeCategories(currentLanguage: String): List<Category> {
        val result = mutableListOf<Category>()
        val diclosedTwoSet = mutableListOf<Int>()
        vendorList?.stacksList?.forEach { diclosedTwoSet.addAll(it.purposes ?: mutableListOf()) }
        vendorList?.purposesList?.filter { !diclosedTwoSet.contains(it.id) }?.forEach {
            if (hasPurposeById(it.id) && isPurposeVisible(it)) addPurposeCategory(it, result, currentLanguage)
        }
        return result
    }

    private fun buildStackPurposeCategories(stack: Stack, currentLanguage: String): List<Category> {
        val result = mutableListOf<Category>()
        vendorList?.purposesList?.filter { stack.purposes?.contains(it.id) == true }?.forEach {
            if (hasPurposeById(it.id) && isPurposeVisible(it)) addPurposeCategory(it, result, currentLanguage)
        }
        return result
    }

    fun addPurposeCategory(purpose: Purpose, list: MutableList<Category>, currentLanguage: String) {
        list.add(
            Category(
                purpose.getTranslated(currentLanguage).name.orEmpty(), 0,
                mutableListOf(Description(purpose.getTranslated(currentLanguage).description, "")),
                isSelected = false, isExpanded = false, isVisible = true
            )
        )
    }

    /**
     * Purpose 1 never becomes a category. Custom purposes show only when hideCustomPurposes is
     * explicitly false, so a null configuration hides them.
     */
    private fun isPurposeVisible(purpose: Purpose) = when {
        purpose.id == 1 -> false
        purpose.isCustom -> configuration?.disclosure?.hideCustomPurposes == false
        else -> true
    }
}
