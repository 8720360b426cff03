/*
 * Keeps a vendor list, fetched from the network or loaded offline, and prepares it for use. It
 * trims the list to the publisher's configuration, attaches per-language texts, exposes the result
 * as currentVendorList and stores it. retrieveGvl puts the network result into fetchedVendorList.
 * After a successful fetch, checkIfGvlIsChanged and saveVendorList read that field with !!, so
 * they need that fetch to have happened first. When the fetch fails, currentVendorList is filled
 * offline and useFallbackVendorList prepares it in place. The private helpers change the
 * VendorList objects passed to them rather than building copies.
 */
package consent

import app.consent.converter.VendorConsentComparer
import app.consent.util.Logger
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.model.Translation
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import consent2.ConsentPreferences
import consent2.VendorListLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vendor.VendorListNetworkProvider

class GvlProvider(
    private val networkProvider: VendorListNetworkProvider,
    private val database: DatabaseManager?,
    private val vendorListStorage: VendorListLoader?
) {

    /**
     * The list findVendorById searches; only saveVendorList and the offline branch of retrieveGvl
     * assign it.
     */
    var currentVendorList: VendorList? = null
        private set
    /**
     * Overwritten by every retrieveGvl call, including with null when the network fetch fails.
     */
    private var fetchedVendorList: VendorList? = null

    private suspend fun getOfflineVendorList(): VendorList? {
        Logger.debug(this,"Getting offline GVL...")
        // Without a database or with an empty one, the bundled vendor list file is used
        return if (database?.isDBEmpty() != false) {
            Logger.debug(this,"Getting offline GVL from fallback file.")
            val filename = "vendor-list.json"
            val vendorList = vendorListStorage?.loadVendorList(filename)
            // A null load skips parsing and the method returns null.
            vendorList?.parseVendorList()
            vendorList
        } else {
            Logger.debug(this,"Getting offline GVL from DB.")
            // Reached only when database is non-null and isDBEmpty returned false, so the smart
            // cast to non-null holds.
            database.getStoredGvl()
        }
    }

    /**
     * Restrictions run before the vendor filter, so purposes they add or remove change which
     * top-level purposes that filter keeps. Without configured stacks, including with a null
     * configuration, every stack is removed.
     */
    private fun applyConfiguration(gvl: VendorList?, configuration: Configuration?) {
        if (configuration?.consentDataConfig?.publisherRestrictions?.isNotEmpty() == true) {
            // filterNotNull drops null entries and toSet collapses equal duplicates, so each
            // restriction is applied once.
            applyPublisherRestrictions(gvl, configuration.consentDataConfig?.publisherRestrictions!!.filterNotNull().toSet())
        }

        if (configuration?.consentDataConfig?.vendors?.isNotEmpty() == true) {
            // The publisher's own purposes and features are merged only here, so they are ignored
            // when no vendor ids are configured.
            filterByPublisherConfiguration(
                gvl, configuration.consentDataConfig?.vendors!!,
                configuration.consentDataConfig?.publisher
            )
        }
        if (configuration?.disclosure?.stacks?.isNotEmpty() == true) {
            filterStacks(gvl, configuration.disclosure?.stacks!!)
        } else {
            gvl?.stacksList = arrayListOf()
        }
    }

    /**
     * A stack survives only if its id appears in stacksIds; a null stacksList stays null.
     */
    private fun filterStacks(gvl: VendorList?, stacksIds: List<Int>) {
        gvl?.stacksList = gvl?.stacksList?.filter {
            it.id in stacksIds
        }
    }

    /**
     * For each language key and each item in the six lists, sets languageMap[lang] from the
     * translated item with the same id. A missing translated item or a null translated list gives
     * empty name, description and illustrations. A language already in the map is overwritten and
     * other languages are kept. Each lookup scans the translated list, so cost grows with both
     * list sizes.
     */
    private fun fillTranslations(
        gvl: VendorList?,
        translations: Map<String, VendorList?>?
    ) {
        if (gvl == null || translations == null) {
            return
        }
        val languages = translations.keys.toList()
        for (lang in languages) {
            // getValue cannot throw here because lang comes from the map's own keys, though the
            // value may be null.
            val translatedGvl = translations.getValue(lang)
            val purposes = gvl.purposesList.orEmpty()
            for (i in purposes.indices) {
                // Null elements are skipped, leaving them without a language map.
                val purpose = gvl.purposesList?.getOrNull(i) ?: continue
                if (purpose.languageMap == null) {
                    purpose.languageMap = LinkedHashMap()
                }
                val translatedPurpose =
                    translatedGvl?.purposesList?.firstOrNull { it.id == purpose.id }
                purpose.languageMap?.set(
                    lang, Translation(
                        name = translatedPurpose?.name.orEmpty(),
                        description = translatedPurpose?.description.orEmpty(),
                        illustrations = translatedPurpose?.illustrations ?: arrayListOf()
                    )
                )
            }

            val specialPurposes = gvl.specialPurposesList.orEmpty()
            for (i in specialPurposes.indices) {
                val purpose = gvl.specialPurposesList?.getOrNull(i) ?: continue
                if (purpose.languageMap == null) {
                    purpose.languageMap = LinkedHashMap()
                }
                val translatedPurpose =
                    translatedGvl?.specialPurposesList?.firstOrNull { it.id == purpose.id }
                purpose.languageMap?.set(
                    lang, Translation(
                        name = translatedPurpose?.name.orEmpty(),
                        description = translatedPurpose?.description.orEmpty(),
                        illustrations = translatedPurpose?.illustrations ?: arrayListOf()
                    )
                )
            }

            val features = gvl.featuresList.orEmpty()
            for (i in features.indices) {
                val feature = gvl.featuresList?.getOrNull(i) ?: continue
                if (feature.languageMap == null) {
                    feature.languageMap = LinkedHashMap()
                }
                val translatedFeature =
                    translatedGvl?.featuresList?.firstOrNull { it.id == feature.id }
                feature.languageMap?.set(
                    lang, Translation(
                        name = translatedFeature?.name.orEmpty(),
                        description = translatedFeature?.description.orEmpty(),
                        illustrations = translatedFeature?.illustrations ?: arrayListOf()
                    )
                )
            }

            val specialFeatures = gvl.specialFeaturesList.orEmpty()
            for (i in specialFeatures.indices) {
                val feature = gvl.specialFeaturesList?.getOrNull(i) ?: continue
                if (feature.languageMap == null) {
                    feature.languageMap = LinkedHashMap()
                }
                val translatedFeature =
                    translatedGvl?.specialFeaturesList?.firstOrNull { it.id == feature.id }
                feature.languageMap?.set(
                    lang, Translation(
                        name = translatedFeature?.name.orEmpty(),
                        description = translatedFeature?.description.orEmpty(),
                        illustrations = translatedFeature?.illustrations ?: arrayListOf()
                    )
                )
            }

            val stacks = gvl.stacksList.orEmpty()
            for (i in stacks.indices) {
                val stack = gvl.stacksList?.getOrNull(i) ?: continue
                if (stack.languageMap == null) {
                    stack.languageMap = LinkedHashMap()
                }
                // Stacks and data categories never carry illustrations, even when the translation
                // has them.
                val translatedStack = translatedGvl?.stacksList?.firstOrNull { it.id == stack.id }
                stack.languageMap?.set(
                    lang, Translation(
                        name = translatedStack?.name.orEmpty(),
                        description = translatedStack?.description.orEmpty(),
                        illustrations = arrayListOf()
                    )
                )
            }

            val dataCategories = gvl.dataCategoriesList.orEmpty()
            for (i in dataCategories.indices) {
                val dataCategory = gvl.dataCategoriesList?.getOrNull(i) ?: continue
                if (dataCategory.languageMap == null) {
                    dataCategory.languageMap = LinkedHashMap()
                }
                val translatedDataCategory =
                    translatedGvl?.dataCategoriesList?.firstOrNull { it.id == dataCategory.id }
                dataCategory.languageMap?.set(
                    lang, Translation(
                        name = translatedDataCategory?.name.orEmpty(),
                        description = translatedDataCategory?.description.orEmpty(),
                        illustrations = arrayListOf()
                    )
                )
            }
        }
    }

    /**
     * A restriction reaches a vendor only if the vendor id is listed and either the purpose is
     * flexible for that vendor or the type is 0. Example: vendor 5 has purposes [1,2],
     * legIntPurposes [3] and flexiblePurposes [3]. A type 1 restriction on purpose 3 for vendors
     * {5} leaves legIntPurposes [] and purposes [1,2,3]. A type 0 restriction on purpose 2 removes
     * 2 from both lists even though 2 is not flexible. Other types match only flexible purposes,
     * and no branch handles them.
     */
    private fun applyPublisherRestrictions(
        gvl: VendorList?,
        restrictions: Set<PublisherRestrictionEntry>?
    ) {
        restrictions?.forEach { restriction ->
            restriction.vendors?.let { vendors ->
                gvl?.vendorsList?.filter {
                    it.id in vendors && (restriction.purposeId in (it.flexiblePurposes
                        ?: arrayListOf()) || restriction.restrictionType == 0)
                }?.forEach {
                    when (restriction.restrictionType) {
                        0 -> { //Not Allowed
                            it.purposes = it.purposes?.filter { it != restriction.purposeId }
                            it.legIntPurposes =
                                it.legIntPurposes?.filter { it != restriction.purposeId }
                        }

                        1 -> { //Require Consent
                            it.legIntPurposes =
                                it.legIntPurposes?.filter { it != restriction.purposeId }
                            // union keeps the existing order and appends the id only if absent; a
                            // null purposeId throws NullPointerException.
                            it.purposes = it.purposes?.union(setOf(restriction.purposeId!!))?.toList()
                        }

                        2 -> { //Require LI
                            it.purposes =
                                it.purposes?.filter { it != restriction.purposeId }
                            it.legIntPurposes =
                                it.legIntPurposes?.union(setOf(restriction.purposeId!!))?.toList()
                        }

                    }
                }
            }
        }
    }

    /**
     * Keeps only the configured vendors, then keeps only the top-level features and purposes that
     * the remaining vendors reference. Example: the only remaining vendor has purposes [1,3] and
     * legIntPurposes [2], and an enabled publisher adds purposes [4]; purposesList then keeps ids
     * 1, 2, 3 and 4. If vendorsList is null, every id set is null and each filtered list becomes
     * empty.
     */
    private fun filterByPublisherConfiguration(
        gvl: VendorList?,
        vendors: Set<Int>?,
        publisherConfiguration: PublisherConfiguration?
    ) {
        if (vendors?.isNotEmpty() == true) {
            gvl?.vendorsList = gvl?.vendorsList?.filter {
                it.id in vendors
            }
        }
        var features = gvl?.vendorsList?.flatMap { it.features.orEmpty() }?.distinct()
        var purposes = gvl?.vendorsList?.flatMap { it.purposes.orEmpty() }?.distinct()
        var legIntPurposes = gvl?.vendorsList?.flatMap { it.legIntPurposes.orEmpty() }?.distinct()
        // Declared val, so the publisher configuration never adds special features.
        val specialFeatures = gvl?.vendorsList?.flatMap { it.specialFeatures.orEmpty() }?.distinct()
        var specialPurposes = gvl?.vendorsList?.flatMap { it.specialPurposes.orEmpty() }?.distinct()

        // enabled is compared with true, so a null flag counts as disabled.
        if (publisherConfiguration != null && publisherConfiguration.enabled == true) {
            features = features?.union(publisherConfiguration.features.orEmpty())?.toList()
            purposes = purposes?.union(publisherConfiguration.purposes.orEmpty())?.toList()
            legIntPurposes = legIntPurposes?.union(publisherConfiguration.legIntPurposes.orEmpty())?.toList()
            specialPurposes = specialPurposes?.union(publisherConfiguration.specialPurposes.orEmpty())?.toList()
        }

        gvl?.featuresList = gvl?.featuresList?.filter { features?.contains(it.id) == true }
        gvl?.purposesList = gvl?.purposesList?.filter {
            // A purpose stays if any vendor declares it for either consent or legitimate interest.
            purposes?.contains(it.id) == true || legIntPurposes?.contains(it.id) == true
        }
        gvl?.specialFeaturesList =
            gvl?.specialFeaturesList?.filter { specialFeatures?.contains(it.id) == true }
        gvl?.specialPurposesList =
            gvl?.specialPurposesList?.filter { specialPurposes?.contains(it.id) == true }
    }

    /**
     * Linear search by id; returns null when there is no current list or no match.
     */
    fun findVendorById(vendorId: Int): Vendor? {
        return currentVendorList?.vendorsList?.find { it.id == vendorId }
    }

    /**
     * Processes the fetched list on the IO dispatcher, then publishes and stores it. If no fetch
     * succeeded, currentVendorList becomes null and the !! on saveGvl throws.
     */
    suspend fun saveVendorList(
        configuration: Configuration?,
        translations: Map<String, VendorList?>?
    ) {
        withContext(Dispatchers.IO) {
            applyConfiguration(fetchedVendorList, configuration)
            fillTranslations(fetchedVendorList, translations)
        }

        // From here currentVendorList and fetchedVendorList refer to the same object, so later
        // changes through either field show in both.
        currentVendorList = fetchedVendorList
        database?.saveGvl(fetchedVendorList!!)
    }

    /**
     * Hands the stored list and the fetched list to VendorConsentComparer. Any exception,
     * including the one raised when no list was fetched, is only logged and not rethrown.
     */
    suspend fun checkIfGvlIsChanged(
        consentPreferences: ConsentPreferences?,
        configuration: Configuration?
    ) {
        try {
            val dbGvl = database?.getStoredGvl()
            VendorConsentComparer().checkVendorConsent(
                dbGvl,
                fetchedVendorList!!,
                consentPreferences,
                configuration
            )
        } catch (e: Exception) {
            Logger.error(this,"GVL compare failed with: " + e.message)
        }
    }

    /**
     * Returns true only when the network produced a list. On failure the offline list is loaded
     * only if no current list exists, so an earlier list survives repeated failed fetches.
     */
    suspend fun retrieveGvl(): Boolean {
        fetchedVendorList = networkProvider.fetchVendorList()
        if (fetchedVendorList != null) {
            return true
        } else {
            if (currentVendorList == null) {
                currentVendorList = getOfflineVendorList()
            }
        }
        return false
    }

    /**
     * Changes currentVendorList in place; with no current list every step does nothing. Calling it
     * again re-applies restrictions and filters to the already-filtered list and overwrites
     * translations.
     */
    suspend fun useFallbackVendorList(
        configuration: Configuration?,
        translations: Map<String, VendorList?>?
    ) {
        withContext(Dispatchers.IO) {
            applyConfiguration(currentVendorList, configuration)
            fillTranslations(currentVendorList, translations)
        }
    }

}
