/*
 * Holds fixed defaults and two enums of preference key strings, one with IABTCF_ keys and one with
 * LR_ keys. It keeps no mutable state. Code that stores or reads a value goes through the key
 * property, since each constant's name differs from the string it stands for.
 */
package app.consent.util

import java.nio.charset.Charset

/**
 * Default values of the CMP and the preference keys it writes: the IAB TCF v2 keys that other
 * SDKs read, and the SDK's own keys.
 */
object CmpDefaults {
    val charset: Charset = Charsets.UTF_8
    /**
     * Declared nullable, but as a val it holds 3 and is never reassigned.
     */
    val defaultCmpId: Int? = 3

    /**
     * A function rather than a constant; it returns 1 on every call.
     */
    fun defaultCmpSdkVersion(): Int = 1

    /**
     * The key strings must stay as they are: a changed string leaves values saved under the old
     * one unread through this enum. For example, IABTCF_TC_STRING_KEY maps to the string
     * IABTCF_TCString.
     */
    enum class TcfGdprKey(val key: String) {
        IABTCF_TC_STRING_KEY("IABTCF_TCString"),
        IABTCF_ADDTLCONSENT_KEY("IABTCF_AddtlConsent"),
        IABTCF_PUBLISHER_RESTRICTIONS_KEY("IABTCF_PublisherRestrictions"),
        IABTCF_CMP_SDK_ID_KEY("IABTCF_CmpSdkID"),
        IABTCF_CMP_SDK_VERSION_KEY("IABTCF_CmpSdkVersion"),
        IABTCF_GDPR_APPLIES_KEY("IABTCF_gdprApplies"),
        IABTCF_POLICY_VERSION_KEY("IABTCF_PolicyVersion"),
        IABTCF_USE_NON_STANDARD_STACKS_KEY("IABTCF_UseNonStandardStacks"),
        IABTCF_VENDOR_CONSENTS_KEY("IABTCF_VendorConsents"),
        IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY("IABTCF_VendorLegitimateInterests"),
        IABTCF_PURPOSE_CONSENTS_KEY("IABTCF_PurposeConsents"),
        IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY("IABTCF_PurposeLegitimateInterests"),
        IABTCF_SPECIAL_FEATURES_OPT_INS_KEY("IABTCF_SpecialFeaturesOptIns"),
        IABTCF_PURPOSE_ONE_TREATMENT_KEY("IABTCF_PurposeOneTreatment"),
        IABTCF_PUBLISHER_CC_KEY("IABTCF_PublisherCC"),
        IABTCF_PUBLISHER_CONSENT_KEY("IABTCF_PublisherConsent"),
        IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY("IABTCF_PublisherLegitimateInterests"),
        IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY("IABTCF_PublisherCustomPurposesConsents"),
        IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY("IABTCF_PublisherCustomPurposesLegitimateInterests")
    }

    /**
     * Every key here starts with LR_, so none collides with the IABTCF_ keys above.
     */
    enum class TcfPublisherKey(val key: String) {
        NEXT_RESURFACE_TIME("LR_next_resurface_time"),
        LAST_USER_INTERACTION_TIME("LR_last_user_interaction_time"),
        LIVE_RAMP_TC_STRING_KEY("LR_tc_string"),
        LIVE_RAMP_AUDIT_ID_KEY("LR_audit_id"),
        CONFIGURATION_UPDATED("LR_configuration_updated"),
        GVL_UPDATED("LR_gvl_updated"),
        CONSENT_ACCEPT("LR_consent_accept"),
        CONSENT_DENY("LR_consent_deny"),
        APP_ID_TIME("LR_app_id_time"),
        USER_ID("LR_user_id"),
        USER_ID_TYPE("LR_user_id_type"),
        LIVE_RAMP_TCF_CONFIG_VERSION("LR_tcf_config_version"),
        PREFERENCE_URL("LR_preference_url")
    }
}
