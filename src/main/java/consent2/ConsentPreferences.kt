/*
 * Reads and writes consent state held in two SharedPreferences stores: TCF and publisher values go
 * to the default store, while the encrypted user id, its type and its IV go to the optional SDK
 * store. Every read and write goes through the private helpers at the bottom, so a missing int
 * reads as -1, a missing string reads as null, and each write is committed with apply(). Some
 * values are stored as ints or strings but are exposed as nullable, Long or Boolean by converting
 * in the getter. saveUserId must run before userId can return anything, and clearUserId removes
 * what saveUserId wrote.
 */
package consent2

import android.content.SharedPreferences
import android.util.Base64
import app.consent.util.CmpDefaults
import app.consent.util.DecryptionHandler
import app.consent.util.EncryptionHandler
import app.consent.util.Logger

/**
 * sdkSharedPreferences may be null. In that case user-id writes are skipped and user-id reads give
 * null, while every TCF and publisher value still works because those use only the default store.
 */
class ConsentPreferences(defaultSharedPreferences: SharedPreferences, sdkSharedPreferences: SharedPreferences?) {

    //TCF
    val tcString: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_TC_STRING_KEY.key)
    /**
     * Storing a non-empty value here makes setDefaultsIfMissing skip applying defaults from then
     * on, because that method only acts while tcString is null or empty.
     */
    fun setTcString(tcString: String) {putStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_TC_STRING_KEY.key, tcString)}

    val addtlConsent: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_ADDTLCONSENT_KEY.key)
    fun setAddtlConsent(addtlConsent: String) {putStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_ADDTLCONSENT_KEY.key, addtlConsent)}

    /**
     * Each restriction gets its own key, formed by appending index to the shared prefix, so index
     * 3 is stored under the prefix followed by "3". clearPublisherRestrictions later finds all of
     * these keys by that prefix.
     */
    fun setPublisherRestriction(publisherRestriction: String, index: Int) {
        putStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.key + index, publisherRestriction)
    }

    /**
     * Reads -1 when nothing is stored, since getIntPreference falls back to -1. The same holds for
     * cmpSdkVersion, policyVersion and purposeOneTreatment, which return that -1 unchanged.
     */
    val cmpSdkId: Int
    get() = getIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_CMP_SDK_ID_KEY.key)

    fun setCmpSdkId(value: Int) {
        putIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_CMP_SDK_ID_KEY.key, value)
    }

    var cmpSdkVersion: Int
        get() = getIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_CMP_SDK_VERSION_KEY.key)
        set(value) {putIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_CMP_SDK_VERSION_KEY.key, value)}

    fun setGdprApplies(value: Int) {
        putIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_GDPR_APPLIES_KEY.key, value)
    }

    val gdprApplies: Int?
    get() {
        val result = getIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_GDPR_APPLIES_KEY.key)
        // The -1 fallback becomes null, so a missing key and a stored -1 look the same to callers;
        // useNonStandardStacks maps its value the same way.
        return if (result == -1) null else result
    }

    val policyVersion: Int
    get() = getIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_POLICY_VERSION_KEY.key)

    fun setPolicyVersion(value: Int) {
        putIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_POLICY_VERSION_KEY.key, value)
    }

    val useNonStandardStacks: Int?
        get() {
            val result = getIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_USE_NON_STANDARD_STACKS_KEY.key)
            return if (result == -1) null else result
        }
    fun setUseNonStandardStacks(value: Int) {putIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_USE_NON_STANDARD_STACKS_KEY.key, value)}

    val vendorConsents: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_VENDOR_CONSENTS_KEY.key)
    fun setVendorConsents(vendorConsents: String) {putStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_VENDOR_CONSENTS_KEY.key, vendorConsents)}

    val vendorLegitimateInterests: String?
        get() = getStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY.key)
    fun setVendorLegitimateInterests(vendorLegitimateInterests: String) {
            putStringPreference(
                defaultPrefs,
                CmpDefaults.TcfGdprKey.IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY.key,
                vendorLegitimateInterests
            )
        }

    val purposeConsents: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PURPOSE_CONSENTS_KEY.key)
    fun setPurposeConsents(purposeConsents: String) { putStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PURPOSE_CONSENTS_KEY.key, purposeConsents) }

    val purposeLegitimateInterests: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY.key)
    fun setPurposeLegitimateInterests(purposeLegitimateInterests: String) {
        putStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY.key, purposeLegitimateInterests)
    }

    val specialFeaturesOptIns: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_SPECIAL_FEATURES_OPT_INS_KEY.key)
    fun setSpecialFeaturesOptIns(specialFeaturesOptIns: String) {putStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_SPECIAL_FEATURES_OPT_INS_KEY.key, specialFeaturesOptIns)
    }

    var purposeOneTreatment: Int
    get() = getIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PURPOSE_ONE_TREATMENT_KEY.key)
    set(purposeOneTreatment) {putIntPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PURPOSE_ONE_TREATMENT_KEY.key, purposeOneTreatment)}

    val publisherCC: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_CC_KEY.key)
    fun setPublisherCC(publisherCC: String) {putStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_CC_KEY.key, publisherCC)}

    val publisherConsent: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_CONSENT_KEY.key)
    fun setPublisherConsent(publisherConsent: String) {putStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_CONSENT_KEY.key, publisherConsent)}

    val publisherCustomPurposesConsents: String?
    get() = getStringPreference(
            defaultPrefs,
            CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY.key
        )
    fun setPublisherCustomPurposesConsents(publisherCustomPurposesConsents: String) {
        putStringPreference(
            defaultPrefs,
            CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY.key,
            publisherCustomPurposesConsents
        )
    }

    val publisherCustomPurposesLegitimateInterests: String?
    get() = getStringPreference(
            defaultPrefs,
            CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY.key
        )
    fun setPublisherCustomPurposesLegitimateInterests(publisherCustomPurposesLegitimateInterests: String) {
        putStringPreference(
            defaultPrefs,
            CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY.key,
            publisherCustomPurposesLegitimateInterests
        )
    }

    val publisherLegitimateInterests: String?
    get() = getStringPreference(
            defaultPrefs,
            CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY.key
        )
    fun setPublisherLegitimateInterests(publisherLegitimateInterests: String) {
        putStringPreference(defaultPrefs, CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY.key, publisherLegitimateInterests)
    }

    fun clearPublisherRestrictions() {
        val publisherKeys: MutableList<String> = ArrayList()

        // Matching keys are gathered in full before any is removed. Because startsWith is called
        // with ignoreCase false, the match is case-sensitive, and it covers the bare prefix as
        // well as every indexed key written by setPublisherRestriction.
        for (key in defaultPrefs.all.keys) {
            if (key.startsWith(CmpDefaults.TcfGdprKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.key, false)) {
                publisherKeys.add(key)
            }
        }

        for (key in publisherKeys) {
            removePreference(defaultPrefs, key)
        }
    }

    /**
     * Only keys that both exist in the default store and appear in keysToDelete are removed. Names
     * in the set that are not stored are ignored, and an empty set removes nothing.
     */
    fun removeKeys(keysToDelete: Set<String>) {
         val publisherKeys: MutableList<String> = ArrayList()

        for (key in defaultPrefs.all.keys) {
            if (keysToDelete.contains(key))
                publisherKeys.add(key)
        }

        for(key in publisherKeys)
            removePreference(defaultPrefs, key)
    }

    /**
     * Defaults are written only while tcString is null or empty. Once a TC string is stored,
     * calling this changes nothing, including publisherCC and purposeOneTreatment.
     */
    fun setDefaultsIfMissing(cmpId: Int?, cmpVersion: Int?, tcfPolicyVersion: Int?, publisherCC: String, purposeOneTreatment: Int) {
        if (tcString.isNullOrEmpty()) {
            applyConsentDefaults(cmpId, cmpVersion, tcfPolicyVersion, publisherCC, purposeOneTreatment)
        }
    }

    /**
     * Writes all five values unconditionally, overwriting whatever is stored. The three nullable
     * arguments fall back to defaults, so passing null for tcfPolicyVersion stores 2, while
     * publisherCC and purposeOneTreatment are written exactly as given.
     */
    fun applyConsentDefaults(cmpId: Int?, cmpVersion: Int?, tcfPolicyVersion: Int?, publisherCC: String, purposeOneTreatment: Int) {
        //CMP_SDK_ID: if no CMP id, set default of 3
        setCmpSdkId(cmpId ?: 3)
        //CMP_SDK_VERSION: if no CMP Version set default
        cmpSdkVersion = cmpVersion ?: CmpDefaults.defaultCmpSdkVersion()
        //POLICY_VERSION: if no policy version set default
        setPolicyVersion(tcfPolicyVersion ?: 2)
        setPublisherCC(publisherCC)
        this.purposeOneTreatment = purposeOneTreatment
    }

    //TCF Publisher key
    val nextResurfaceTime: Long
    get() {
        val strVal = getStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.NEXT_RESURFACE_TIME.key)
        // The time is kept as a string and parsed back here, and a missing key gives 0.
        // setNextResurfaceTime writes value.toString(), so 12345 is stored as "12345" and read
        // back as 12345L; lastUserInteractionTime works the same way.
        return if (strVal == null) 0 else strVal.toLong()
    }
    fun setNextResurfaceTime(value: Long) {putStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.NEXT_RESURFACE_TIME.key, value.toString())}

    val lastUserInteractionTime: Long
    get() {
        val strVal = getStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.LAST_USER_INTERACTION_TIME.key)
        return if (strVal == null) 0 else strVal.toLong()
    }
    fun setLastUserInteractionTime(value: Long)  {putStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.LAST_USER_INTERACTION_TIME.key, value.toString())}

    val selmeMexTcString: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.LIVE_RAMP_TC_STRING_KEY.key)
    fun setSelmeMexTcString(tcString: String) {putStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.LIVE_RAMP_TC_STRING_KEY.key, tcString)}

    val auditId: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.LIVE_RAMP_AUDIT_ID_KEY.key)
    fun setAuditId(auditId: String) {putStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.LIVE_RAMP_AUDIT_ID_KEY.key, auditId)}

    /**
     * Unlike its neighbours, this value uses a literal key rather than a CmpDefaults entry, and it
     * reads -1 when unset.
     */
    val dailyActiveUsers: Int
    get() = getIntPreference(defaultPrefs, "LR_daily_active_users")
    fun setDailyActiveUsers(value: Int) {putIntPreference(defaultPrefs, "LR_daily_active_users", value)}

    val isConfigurationUpdated: Boolean
    get() {
        val strVal = getStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.CONFIGURATION_UPDATED.key)
        // Booleans are stored as strings. toBoolean gives true only for "true" in any letter case,
        // so other stored text and a missing key both read as false; the next three flags follow
        // the same rule.
        return strVal?.toBoolean() ?:false
    }
    fun setConfigurationUpdated(value: Boolean) {putStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.CONFIGURATION_UPDATED.key, value.toString())}

    val isGvlUpdated: Boolean
    get() {
        val strVal = getStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.GVL_UPDATED.key)
        return strVal?.toBoolean() ?:false
    }
    fun setGvlUpdated(value: Boolean) {putStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.GVL_UPDATED.key, value.toString())}

    val isConsentAccept: Boolean
    get() {
        val strVal = getStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.CONSENT_ACCEPT.key)
        return strVal?.toBoolean() ?:false
    }
    /**
     * Although it sits after isConsentAccept, this setter writes the CONSENT_DENY key that
     * isConsentDeny reads. setConsentAccept below is the one that pairs with isConsentAccept.
     */
    fun setConsentDeny(value: Boolean) {putStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.CONSENT_DENY.key, value.toString())}

    val isConsentDeny: Boolean
    get() {
        val strVal = getStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.CONSENT_DENY.key)
        return strVal?.toBoolean() ?:false
    }
    fun setConsentAccept(value: Boolean) {putStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.CONSENT_ACCEPT.key, value.toString())}

    val appIdTime: String?
    get() = getStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.APP_ID_TIME.key)
    fun setAppIdTime(appIdTime: String) {putStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.APP_ID_TIME.key, appIdTime)}

    //User ID
    fun saveUserId(identifier: String, type: String) {
        val encryptionHandler = EncryptionHandler()
        var ciphertext: ByteArray? = null
        // The identifier is encrypted under a fixed alias, and the handler's IV is stored
        // Base64-encoded only when sdkPrefs exists. If encryption throws, the message is logged
        // and the method returns, so neither the id nor its type is written.
        try {
            ciphertext = encryptionHandler.encrypt("com.selmemex.mobilesdk.alias", identifier)
            if (sdkPrefs != null) {
                // The IV is stored next to the encrypted id so that it can be decrypted later
                val iv: String = Base64.encodeToString(encryptionHandler.getIv(), Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
                putStringPreference(sdkPrefs, "LR_iv", iv)
            }
        } catch (e: Exception) {
            Logger.error(this, "Error occurred while saving user id: " + e.message)
            return
        }

        // The ciphertext uses the same Base64 flags as the IV: URL-safe, unpadded and unwrapped.
        // userId decodes both with these same flags, so all of them must stay in step.
        val sharedPreferencesValue: String = Base64.encodeToString(ciphertext, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
        if (sdkPrefs != null) {
            putStringPreference(sdkPrefs, CmpDefaults.TcfPublisherKey.USER_ID.key, sharedPreferencesValue)
        }

        if (sdkPrefs != null) {
            // type is stored as plain text. userId reads it to choose a return type, and "Int" and
            // "Long" are the only values it converts.
            putStringPreference(sdkPrefs, CmpDefaults.TcfPublisherKey.USER_ID_TYPE.key, type)
        }
    }

    /**
     * Returns null when sdkPrefs is null or no id is stored. Otherwise it Base64-decodes the
     * ciphertext, decrypts it with the stored IV under the alias used by saveUserId, and converts
     * the result by the stored type. For example, saveUserId("42", "Int") later yields the Int 42,
     * whereas type "String" yields "42".
     */
    val userId: Any?
    get() {
         var userIdIv: String? = null
         var userId = ""
         var responseData = ""

        if (sdkPrefs != null) {
            userId = getStringPreference(sdkPrefs, CmpDefaults.TcfPublisherKey.USER_ID.key).orEmpty()
        }
        if (sdkPrefs != null) {
            responseData = getStringPreference(sdkPrefs, CmpDefaults.TcfPublisherKey.USER_ID_TYPE.key).orEmpty()
        }

        if (userId.isEmpty()) {
            return null
        }

        val cipherText = Base64.decode(userId, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)

        val decryptionHandler = DecryptionHandler()

        if (sdkPrefs != null) {
            userIdIv = getStringPreference(sdkPrefs, "LR_iv")
        }

         var decodedUserId: String? = null
        // Any exception from decryption is swallowed and leaves decodedUserId null, so the getter
        // returns null rather than failing.
        try {
            decodedUserId = decryptionHandler.decrypt(
                "com.selmemex.mobilesdk.alias", cipherText, Base64.decode(userIdIv, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
            )
        } catch (e: Exception) {
        }

        // With type "Int" or "Long" the decrypted text is parsed by toInt or toLong. A null
        // decryption stays null through the safe call, and any other type returns the text
        // unchanged.
        return when (responseData) {
            "Int" -> decodedUserId?.toInt()
            "Long" -> decodedUserId?.toLong()
            else -> decodedUserId
        }
    }

    /**
     * Each removal does nothing when sdkPrefs is null. After this call, userId returns null
     * because the stored id is gone.
     */
    fun clearUserId() {
        removePreference(sdkPrefs, "LR_iv")
        removePreference(sdkPrefs, CmpDefaults.TcfPublisherKey.USER_ID.key)
        removePreference(sdkPrefs, CmpDefaults.TcfPublisherKey.USER_ID_TYPE.key)

    }

    private var dataMap: HashMap<String, Any> = HashMap()
    private var dataMapBuffer: HashMap<String, Any> = HashMap()

    /**
     * Remove SharedPreferences value
     *
     * @param key Value storage key
     */
    private fun removePreference(sharedPreferences: SharedPreferences?, key: String) {
        // Each helper opens its own editor and commits with apply(), so every setter is a separate
        // edit rather than part of one batch. The put and remove helpers accept a null store and
        // then do nothing.
        sharedPreferences?.edit()?.remove(key)?.apply()
    }

    private fun putIntPreference(sharedPreferences: SharedPreferences?, key: String, value: Int) {
        sharedPreferences?.edit()?.putInt(key, value)?.apply()
    }

    private fun putStringPreference(sharedPreferences: SharedPreferences?, key: String, value: String?) {
        sharedPreferences?.edit()?.putString(key, value)?.apply()
    }

    /**
     * The read helpers require a non-null store, so callers passing sdkPrefs must check it for
     * null first, as userId does.
     */
    private fun getStringPreference(sharedPreferences: SharedPreferences, key: String): String? {
        return sharedPreferences.getString(key, null)
    }

    private fun getIntPreference(sharedPreferences: SharedPreferences, key: String): Int {
        // -1 is the fallback for every missing int key. gdprApplies and useNonStandardStacks turn
        // it into null, while the other int getters return it as is.
        return sharedPreferences.getInt(key, -1)
    }

    private val defaultPrefs: SharedPreferences = defaultSharedPreferences
    private val sdkPrefs: SharedPreferences? = sdkSharedPreferences

    /**
     * The time after which the stored consent is asked again, 0 when none is set.
     */
    fun getTimeDefault(): Long = nextResurfaceTime

    /**
     * Returns the string read by selmeMexTcString, which uses a publisher key separate from the
     * TCF key behind tcString.
     */
    fun getStoredConsentValue(): String? = selmeMexTcString

    /**
     * Exposes every entry of the default store, including TCF, publisher and restriction keys, but
     * nothing from the SDK store.
     */
    fun mapAll(): Map<String, *> = defaultPrefs.all

    fun setPreferenceURL(url: String) {putStringPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.PREFERENCE_URL.key, url)}

    /**
     * Stored as an int in the default store, so it shares the -1 fallback of getIntPreference if
     * it is ever read through that helper.
     */
    fun setSelmeMexTcfConfigVersion(value: Int) {
        putIntPreference(defaultPrefs, CmpDefaults.TcfPublisherKey.LIVE_RAMP_TCF_CONFIG_VERSION.key, value)
    }

}
