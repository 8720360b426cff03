/*
 * Holds one vendor record decoded from JSON by kotlinx.serialization, where only id is required
 * and every other field defaults to null. It also derives id classifications and fetches
 * disclosures asynchronously. Ids above 10000 count as custom, and ids above 20000 are also
 * flagged as from the ATP list. getDisclosures runs the lookup on the IO dispatcher and hands the
 * result to the callback on the main dispatcher.
 */
package com.selmemex.mobilesdk.model

import app.consent.util.Logger
import consent.LRPrivacyManagerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Vendor(
    @SerialName("id") public var id: Int,
    @SerialName("name") public var name: String? = null,
    @SerialName("purposes") public var purposes: List<Int>? = null,
    @SerialName("legIntPurposes") public var legIntPurposes: List<Int>? = null,
    @SerialName("flexiblePurposes") public var flexiblePurposes: List<Int>? = null,
    @SerialName("specialPurposes") public var specialPurposes: List<Int>? = null,
    @SerialName("features") public var features: List<Int>? = null,
    @SerialName("specialFeatures") public var specialFeatures: List<Int>? = null,

    @SerialName("disclosures") public var disclosures: List<Disclosure>? = null,
    @SerialName("deviceStorageDisclosureUrl") public var deviceStorageDisclosureUrl: String? = null,
    @SerialName("usesNonCookieAccess") public var usesNonCookieAccess: Boolean? = null,
    @SerialName("usesCookies") public var usesCookies: Boolean? = null,
    @SerialName("cookieRefresh") public var cookieRefresh: Boolean? = null,
    @SerialName("cookieMaxAgeSeconds") public var cookieMaxAgeSeconds: Long? = null,
    @SerialName("overflow") public var overflow: Overflow? = null,
    @SerialName("dataDeclaration") public var dataDeclaration: List<Int>? = null,
    @SerialName("urls") public var urls: List<Urls?>? = null,
    @SerialName("dataRetention") public var dataRetention: DataRetention? = null,
    @SerialName("policyUrl") public var policyUrl: String? = null
) {
    /**
     * Sets id to 0 and name to an empty string, gives the six purpose and feature lists empty
     * values, and leaves the remaining fields null.
     */
    constructor() : this(
        0,
        "",
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList()
    )

    // Custom vendor ids are offset by 10000
    val idForTCString: Int
        get() = if (this.isCustom) {
            // For example, id 10005 gives 5 and ATP id 20003 gives 10003, while id 10000 is not
            // custom and passes through unchanged.
            id - 10000
        } else id

    val isCustom: Boolean
        get() = id > 10000

    /**
     * Any id matching this also matches isCustom, so its TC string id is still reduced by 10000.
     */
    val isFromATPList: Boolean
        get() = id > 20000

    /**
     * Fetches the disclosures for this vendor and passes them to the callback.
     * The callback receives an empty list if the disclosures are missing or fetching fails.
     */
    fun getDisclosures(callback: LRVendorDisclosuresCallback) {
        // Each call creates a new scope that is not tied to any lifecycle, so the callback runs on
        // the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val result = try{
                val disclosure = withContext(Dispatchers.IO) {
                    LRPrivacyManagerHelper.getVendorDisclosures(id)
                }
                // A null lookup result reaches the callback as an empty list.
                disclosure ?: emptyList()
            } catch (e: Exception) {
                // Here this refers to the launched coroutine's scope, not to the Vendor.
                Logger.error(this,e.localizedMessage)
                emptyList()
            }
            callback.invoke(result)

        }
    }
}
