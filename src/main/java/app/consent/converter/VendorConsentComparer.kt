/*
 * Decides whether a stored base vendor list counts as updated against a server vendor list and
 * stores that flag in ConsentPreferences. With vendor ids in the configuration, only those vendors
 * are compared, by their names and by five id lists each; otherwise the two id sets are compared
 * through hasExtraElements.
 */
package app.consent.converter

import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import consent2.ConsentPreferences

class VendorConsentComparer {

    /**
     * Returns true at the first base vendor where any of its five lists both gains and loses
     * entries against the server vendor with the same id. Each base vendor needs such a match with
     * non-null lists, or !! throws.
     */
    private fun anyVendorUnchanged(
        filteredBaseList: List<Vendor>?, filteredServerList: List<Vendor>?
    ): Boolean {
        filteredBaseList?.forEach { baseVendor ->
            val serverVendor = filteredServerList?.find { it.id == baseVendor.id }
            if (baseVendor.purposes!!.hasExtraElements(serverVendor?.purposes!!)
                || baseVendor.specialPurposes!!.hasExtraElements(serverVendor.specialPurposes!!)
                || baseVendor.features!!.hasExtraElements(serverVendor.features!!)
                || baseVendor.specialFeatures!!.hasExtraElements(serverVendor.specialFeatures!!)
                || baseVendor.legIntPurposes!!.hasExtraElements(serverVendor.legIntPurposes!!)
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Joins each side's names in ascending id order with no separator and compares the two
     * strings. A null list counts as empty.
     */
    private fun vendorNamesDiffer(
        filteredBaseList: List<Vendor>?, filteredServerList: List<Vendor>?
    ): Boolean {
        var baseListVendors = ""
        filteredBaseList?.sortedWith(BaseVendorIdComparator())?.forEach {
            baseListVendors += it.name
        }

        var serverListVendors = ""
        filteredServerList?.sortedWith(ServerVendorIdComparator())?.forEach {
            serverListVendors += it.name
        }

        val areNamesDifferent = baseListVendors != serverListVendors

        return areNamesDifferent
    }

    /**
     * Orders by id, with null first.
     */
    class BaseVendorIdComparator : Comparator<Vendor> {
        override fun compare(firstVendor: Vendor?, secondVendor: Vendor?) =
            compareValues(firstVendor?.id, secondVendor?.id)
    }

    class ServerVendorIdComparator : Comparator<Vendor> {
        override fun compare(firstVendor: Vendor?, secondVendor: Vendor?) =
            compareValues(firstVendor?.id, secondVendor?.id)
    }

    fun checkVendorConsent(
        baseVendorList: VendorList?,
        serverVendorList: VendorList,
        consentPreferences: ConsentPreferences?,
        sdkConfiguration: Configuration?
    ) {
        // Without a base list the flag is false.
        val isGVLUpdated = if (baseVendorList == null) false else {
            val configVendorIds =
                sdkConfiguration?.consentDataConfig?.vendors ?: mutableSetOf()

            if (configVendorIds.isNotEmpty()) {
                // Only the vendors named in the configuration are compared
                val filteredBaseVendorList =
                    baseVendorList.vendorsList?.filter { configVendorIds.contains(it.id) }
                val filteredServerVendorList =
                    serverVendorList.vendorsList?.filter { configVendorIds.contains(it.id) }

                vendorNamesDiffer(filteredBaseVendorList, filteredServerVendorList)
                        || anyVendorUnchanged(filteredBaseVendorList, filteredServerVendorList)
            } else {
                // Only additions together with removals count: base ids [1, 2] against server [2,
                // 3] give true, while [1, 2] against [1, 2, 3] give false.
                baseVendorList.vendorsList?.map { it.id }
                    .orEmpty()
                    .hasExtraElements(
                        serverVendorList.vendorsList?.map { it.id }
                            .orEmpty()
                    )
            }
        }
        // Nothing is stored when consentPreferences is null.
        consentPreferences?.setGvlUpdated(isGVLUpdated)
    }
}
