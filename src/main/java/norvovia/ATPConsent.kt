package norvovia

import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import consent.ConfigurationStorageHolder
import consent.GvlProvider
import consent2.ConsentPreferences

class ATPConsent(
    private val vendorListProvider: GvlProvider?,
    private val preferences: ConsentPreferences?,
    private val configurationProvider: ConfigurationStorageHolder?,
    private val norvoViaGenerator: PlSyncConfig
) {

    private var tcString = preferences?.addtlConsent

    /**
     * Returns AC vendor IDs without the 20_000 offset. The set is empty when consent is withheld
     * or purposes 1 to 4 aren't all allowed.
     */
    private suspend fun collectVendorIds(
        consentData: ConsentData?,
        userGaveConsent: Boolean = true
    ): Set<Int> {
        val vendorList = vendorListProvider?.currentVendorList

        var allowedPurposeIds: Set<Int> = setOf()
        var customVendorIds: Set<Int> = setOf()

        if (userGaveConsent) {
            // This runs before purposes and custom IDs are read, so dropped IDs never reach the
            // result. It changes the passed consent data in place.
            consentData?.removeUnknownVendorsAndPurposes(vendorList)
            allowedPurposeIds = getAllowedPurposeIds(consentData, vendorList)
            customVendorIds = getCustomVendorIds(consentData, vendorList)
        }

        val atpVendors = getAtpVendors(userGaveConsent, vendorList)

        // All four required purposes must be allowed overall. Otherwise no vendor is kept,
        // whatever purposes it declares.
        val atpVendorIds = if (allowedPurposeIds.containsAll(AtpPurposeIds.requiredPurposes)) {
            atpVendors
                .filter { vendor ->
                    customVendorIds.contains(vendor.id) && vendor.purposes?.containsAll(
                        AtpPurposeIds.requiredPurposes
                    ) ?: false
                }
                .toSet()
        } else {
            setOf()
        }
            .map { vendor -> vendor.id }

        // Custom vendor IDs sit above 20_000, and the AC string stores only the remainder, so
        // 20_042 becomes 42.
        return atpVendorIds.map { vendorId -> vendorId - 20_000 }.toSet()
    }

    private fun getCustomVendorIds(consentData: ConsentData?, vendorList: VendorList?): Set<Int> {
        return when {
            // If we have consent data, we can return the custom vendor IDs from the consent data.
            // We keep only those that are greater than 20_000.
            consentData?.vendorsAllowed != null -> consentData.vendorsAllowed!!.filter { it > 20_000 }.toSet()
            vendorList?.vendorsList != null -> vendorList.vendorsList!!
                .map { vendor -> vendor.id }
                .filter { id -> id > 20_000 }
                .toSet()
            else -> setOf()
        }
    }

    private fun getAtpVendors(userGaveConsent: Boolean, vendorList: VendorList?) =
        if (userGaveConsent) {
            vendorList?.vendorsList
                ?.filter { vendor -> vendor.purposes.orEmpty().isNotEmpty() && vendor.isFromATPList }
                ?.toSet()
                .orEmpty()
        } else {
            setOf()
        }

    /**
     * Only IDs 1 to 24 from consent data count. Without consent purposes, every purpose some
     * vendor declares is treated as allowed.
     */
    private fun getAllowedPurposeIds(consentData: ConsentData?, vendorList: VendorList?) =
        consentData?.purposesAllowed?.filter { it in 1..24 }?.toSet()
        // Otherwise collect the purpose IDs declared by the vendors in the list
            ?: vendorList?.vendorsList?.flatMap { vendor -> vendor.purposes.orEmpty() }?.toSet()
            ?: emptySet()

    private fun ConsentData.removeUnknownVendorsAndPurposes(vendorList: VendorList?) {
        val vendors = configurationProvider?.configuration?.consentDataConfig?.vendors

        // When the configuration lists vendors, drop vendor and purpose IDs that the vendor list doesn't know.
        // Nothing is dropped if the vendor list has no vendors or purposes.
        if (vendors?.isNotEmpty() == true) {
            this.vendorsAllowed
                ?.removeAll { vendor -> vendorList?.vendorsList?.map { it.id }?.contains(vendor) == false }
            this.purposesAllowed
                ?.removeAll { purpose -> vendorList?.purposesList?.map { it.id }?.contains(purpose) == false }
        }
    }

    // Preference-link sync runs only when the configuration enables it.
    fun mustSendSync(configuration: Configuration?): Boolean = configuration?.preferenceLink?.enabled == true

    // Builds and stores the AC string from the given consent data.
    suspend fun giveConsent(consentData: ConsentData?) {
        val norvoViaData = collectVendorIds(consentData)
        updateTcString(norvoViaData)
    }

    // Builds and stores an AC string without any ATP vendor.
    suspend fun revokeConsent() {
        // With consent withheld, no purposes or vendors are collected, so the generator gets an
        // empty set.
        val norvoViaData = collectVendorIds(null, userGaveConsent = false)
        updateTcString(norvoViaData)
    }

    // Regenerate the AC string and save it
    private suspend fun updateTcString(norvoViaData: Set<Int>) {
        tcString = norvoViaGenerator.generateTcString(norvoViaData)
        saveTcString()
    }

    // Save the updated TC string
    private fun saveTcString() {
        preferences?.let { it.setAddtlConsent(tcString!!) }
    }
}
