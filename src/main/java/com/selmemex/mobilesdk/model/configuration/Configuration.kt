/*
 * Builds a consent configuration from a JSON document, read either from a file system path or from
 * a byte buffer, and fills every field the document leaves out from a JSON default embedded in the
 * companion object. Each public constructor starts from an all-null instance. createConfiguration
 * then decodes the bytes into a separate temporary instance, fills its nulls from the default,
 * checks it with isValid and finally copies its fields onto the instance being constructed.
 * Reading, parsing and validation failures surface as IllegalArgumentException or a subclass of
 * it, such as kotlinx SerializationException, so a constructor either returns a configured object
 * or throws. equals, hashCode and toString are built from the same field list through Apache
 * Commons Lang builders.
 */
package com.selmemex.mobilesdk.model.configuration

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder

import java.io.File
import java.io.IOException

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import org.json.JSONException
import org.json.JSONObject

import app.consent.util.CmpDefaults
import app.consent.util.Logger

/**
 * Holds every setting as a nullable var, so a key absent from the input JSON stays null and can be
 * told apart from an explicit value; setDefaultValues relies on that null to decide what to fill.
 * The JSON keys are the property names, except that configurationVersion is read from
 * configVersion and suppressUserInterface from suppressUI. The primary constructor is private and
 * defaults every field to null. From outside the class it is reached only through the two
 * secondary constructors and through deserialization, which is how parseFile and setDefaultValues
 * get their temporary instances.
 */
@Serializable
class Configuration private constructor(

    var cmpId: Int? = null,

    var appId: String? = null,

    var cmpVersion: Int? = null,

    @SerialName("configVersion")
    var configurationVersion: Int? = null,

    var logging: Boolean? = null,

    @SerialName("suppressUI")
    var suppressUserInterface: Boolean? = null,

    var displayNotice: Boolean? = null,

    var defaultLocale: String? = null,

    var useNonStandardStacks: Boolean? = null,

    var redisplayAfter: Delay? = null,

    var consentDataConfig: ConsentDataConfiguration? = null,

    var geoTargeting: GeoTargeting? = null,

    var supportedLocales: Set<String>? = null,

    var topics: Topics? = null,

    var localization: Localization? = null,

    var uiConfig: UiConfigTypes? = null,

    var disclosure: Disclosure? = null,

    var libraryVersion: Int? = null,

    var noticeConfig: NoticeConfig? = null,

    var preferenceLink: PreferenceLink? = null,

    var automaticallyDisplayConsentWall: Boolean? = null

) {

    /**
     * Reads a fallback configuration from the file at the given path
     * @param url Fallback configuration file path
     */
    constructor(url: String) : this() {
        // getFromUrl returns null instead of throwing when the file cannot be read, and
        // createConfiguration passes that null on to parseFile, which turns it into an
        // IllegalArgumentException. A missing or unreadable path therefore makes this constructor
        // throw, after both methods have logged an error.
        createConfiguration(
            getFromUrl(url)
        )
    }

    /**
     * Reads fallback configuration from byte array
     */
    @Throws(IOException::class)
    constructor(buffer: ByteArray) : this() {
        // The bytes go through the same parse, default, validate and copy steps as the path
        // constructor, without any file access. Because the parameter is non-null, the null branch
        // of parseFile is reached only through the path constructor.
        createConfiguration(buffer)
    }

    /**
     * Runs the shared construction steps on raw bytes. Decoding produces a second Configuration
     * object rather than writing into this one, so this instance changes only after the defaults
     * are merged and isValid passes. When any step throws, every field of this object is still
     * null, but the caller never receives it because the constructor throws.
     */
    private fun createConfiguration(bytes: ByteArray?) {
        // apply returns the parsed instance itself, so setDefaultValues changes it in place before
        // it is bound to parseFile. For example, an input that sets only logging to true keeps
        // that true, while displayNotice, which is absent and therefore null, takes the default's
        // true.
        val parseFile = parseFile(bytes).apply {
            setDefaultValues(this)
        }
        // Validation has to come after the defaults. A document without consentDataConfig has by
        // now taken the default's value, so isValid judges that value instead of passing the
        // missing key through its null shortcut.
        if (isValid(parseFile)) {
            // Copies field by field because a constructor cannot replace this with the decoded
            // instance.
            setConfiguration(parseFile)
        } else {
            Logger.error(this, "Invalid configuration data provided. Default configuration will be used.")
            // A failed validation ends construction with IllegalArgumentException, and this
            // instance is never populated.
            throw IllegalArgumentException("Invalid configuration data error. Please provide valid configuration data.")
        }
    }

    /**
     * Reads the fallback configuration file at the given path
     * @param url Fallback configuration file path
     */
    private fun getFromUrl(url: String): ByteArray? {
        // Every failure path logs and yields null instead of rethrowing, so callers learn of a
        // problem only through the null, which parseFile turns into an exception. IOException
        // covers a missing path as well as a read error from inputStream or read.
        return try {
            // The argument is used as a plain file system path for java.io.File, with no URL
            // scheme handling despite the parameter name.
            File(url)
                .inputStream().run {
                    // The array is sized from available() on the freshly opened stream, and a
                    // single read call fills it before close runs inside the same apply block.
                    ByteArray(available()).apply {
                        read(this)
                        close()
                    }
                }.also {
                    // also logs and passes the byte array through unchanged, so the array becomes
                    // the value of the try expression.
                    Logger.debug(this, "Prepared fallback configuration.")
                }
        } catch (io: IOException) {
            Logger.error(this, "Loading fallback configuration file from assets failed.")
            null
        } catch (jSONException: JSONException) {
            Logger.error(this, "Fallback configuration file is not a valid JSON.")
            null
        } catch (e: Exception) {
            // Catches every other Exception, such as a SecurityException from opening the file, so
            // getFromUrl itself never throws an Exception subtype. Errors still propagate to the
            // caller.
            Logger.error(this, "Loading configuration failed.")
            null
        }
    }

    /**
     * Deserializes file data
     */
    private fun parseFile(buffer: ByteArray?): Configuration {
        // A null buffer means getFromUrl failed, and the else branch at the end reports it as an
        // IllegalArgumentException.
        return if (buffer != null) {
            // Bytes are decoded into text with the charset from CmpDefaults, and the same string
            // feeds both the syntax check and the decoder below.
            val json = String(buffer, CmpDefaults.charset)
            // The JSONObject is built only as a syntax check and then discarded. It also requires
            // the top level to be an object, so a JSON array or a bare value is rejected here.
            // runCatching wraps only this constructor call, so exceptions thrown later inside
            // onSuccess are not caught by it.
            kotlin.runCatching {
                JSONObject(json)
            }.fold(onSuccess = {
                Json {
                    // Unknown keys are skipped instead of failing the decode, so documents shaped
                    // like the embedded default, which carries keys with no matching property such
                    // as minConfigVersion, publisherCountry and externalLinks, still decode. A
                    // SerializationException from a type mismatch, for example a string where
                    // cmpId expects a number, propagates directly to the caller.
                    ignoreUnknownKeys = true
                }.decodeFromString(Configuration.serializer(), json)
            }, onFailure = {
                if (it is JSONException) {
                    // JSONException means the text is not well-formed JSON or its top level is not
                    // an object. It is logged and rethrown as IllegalArgumentException, and the
                    // original exception is not attached as the cause.
                    Logger.error(this@Configuration, "Reading configuration json error. Please provide valid fallback configuration url.")
                    throw IllegalArgumentException("Reading configuration json error. Please provide valid fallback configuration url.")
                } else if (it is Exception) {
                    // Any other Exception from the JSONObject constructor gets its own log line,
                    // but the thrown IllegalArgumentException carries the same message as in the
                    // JSONException case.
                    Logger.error(this@Configuration, "Reading configuration unknown error occurred.")
                    throw IllegalArgumentException("Reading configuration json error. Please provide valid fallback configuration url.")
                } else {
                    // Throwables that are not Exceptions, such as Errors, are rethrown unchanged
                    // rather than wrapped.
                    throw it
                }
            })
        } else {
            // Among the callers in this class, only the path constructor can pass null here, after
            // getFromUrl has failed.
            Logger.error(this, "Reading data error. Please provide valid fallback configuration url.")
            throw IllegalArgumentException("Reading data error. Please provide valid fallback configuration url.")
        }
    }

    /**
     * Copies data from temporary configuration
     */
    private fun setConfiguration(configuration: Configuration) {
        // These are plain reference assignments, so nested objects such as consentDataConfig and
        // topics are shared with the temporary instance, which is dropped once construction
        // returns.
        this.cmpId = configuration.cmpId
        this.appId = configuration.appId
        this.cmpVersion = configuration.cmpVersion
        this.configurationVersion = configuration.configurationVersion
        this.logging = configuration.logging
        this.suppressUserInterface = configuration.suppressUserInterface
        this.displayNotice = configuration.displayNotice
        this.defaultLocale = configuration.defaultLocale
        this.useNonStandardStacks = configuration.useNonStandardStacks
        this.redisplayAfter = configuration.redisplayAfter
        this.consentDataConfig = configuration.consentDataConfig
        this.geoTargeting = configuration.geoTargeting
        this.supportedLocales = configuration.supportedLocales
        this.topics = configuration.topics
        this.localization = configuration.localization
        this.uiConfig = configuration.uiConfig
        this.useNonStandardStacks = configuration.useNonStandardStacks
        // libraryVersion is the one copied field that setDefaultValues leaves alone, so it holds
        // whatever the input gave, or null.
        this.libraryVersion = configuration.libraryVersion
        this.disclosure = configuration.disclosure
        this.noticeConfig = configuration.noticeConfig
        this.preferenceLink = configuration.preferenceLink
        this.automaticallyDisplayConsentWall = configuration.automaticallyDisplayConsentWall
    }

    /**
     * Identity short-circuits first, and anything that is not a Configuration, null included, is
     * unequal. EqualsBuilder then compares the fields pair by pair using each value's own equals,
     * so the nested types decide how deep the comparison goes.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        } else if (other !is Configuration) {
            return false
        }
        // Two instances built from different documents compare equal when every appended field
        // matches. For example, two files that differ only in an unknown key dropped by
        // ignoreUnknownKeys produce equal configurations.
        return EqualsBuilder()
            .append(this.cmpId, other.cmpId)
            .append(this.appId, other.appId)
            .append(this.cmpVersion, other.cmpVersion)
            .append(this.configurationVersion, other.configurationVersion)
            .append(this.logging, other.logging)
            .append(this.suppressUserInterface, other.suppressUserInterface)
            .append(this.displayNotice, other.displayNotice)
            .append(this.defaultLocale, other.defaultLocale)
            .append(this.useNonStandardStacks, other.useNonStandardStacks)
            .append(this.redisplayAfter, other.redisplayAfter)
            .append(this.consentDataConfig, other.consentDataConfig)
            .append(this.geoTargeting, other.geoTargeting)
            .append(this.supportedLocales, other.supportedLocales)
            .append(this.topics, other.topics)
            .append(this.localization, other.localization)
            .append(this.uiConfig, other.uiConfig)
            .append(this.libraryVersion, other.libraryVersion)
            .append(this.disclosure, other.disclosure)
            .append(this.uiConfig, other.uiConfig)
            .append(this.noticeConfig, other.noticeConfig)
            .append(this.preferenceLink, other.preferenceLink)
            .append(this.automaticallyDisplayConsentWall, other.automaticallyDisplayConsentWall)
            .isEquals
    }

    /**
     * Hashes the same set of fields that equals compares, so objects equal under equals get equal
     * hash codes. The fields are mutable vars, so changing one after the object has been stored in
     * a HashSet or used as a HashMap key leaves it in the wrong bucket, where lookups no longer
     * find it.
     */
    override fun hashCode(): Int {
        // HashCodeBuilder's no-argument constructor uses fixed seed and multiplier values, so the
        // result depends only on the field values and the order in which they are appended.
        return HashCodeBuilder()
            .append(cmpId)
            .append(appId)
            .append(cmpVersion)
            .append(configurationVersion)
            .append(logging)
            .append(suppressUserInterface)
            .append(displayNotice)
            .append(defaultLocale)
            .append(useNonStandardStacks)
            .append(redisplayAfter)
            .append(consentDataConfig)
            .append(geoTargeting)
            .append(supportedLocales)
            .append(topics)
            .append(localization)
            .append(uiConfig)
            .append(libraryVersion)
            .append(disclosure)
            .append(noticeConfig)
            .append(preferenceLink)
            .append(automaticallyDisplayConsentWall)
            .toHashCode()
    }

    override fun toString(): String {
        // ToStringBuilder in its default style prints the class name, the identity hash and each
        // labelled field. Nested values use their own toString, and the labels are display text
        // only, not the JSON keys.
        return ToStringBuilder(this)
            .append("cmpID", cmpId)
            .append("appId", appId)
            .append("cmpVersion", cmpVersion)
            .append("configurationVersion", configurationVersion)
            .append("logging", logging)
            .append("suppressUserInterface", suppressUserInterface)
            .append("displayNotice", displayNotice)
            .append("defaultLocale", defaultLocale)
            .append("useNonStandardStacks", useNonStandardStacks)
            .append("redisplayAfter", redisplayAfter)
            .append("consentDataConfig", consentDataConfig)
            .append("geoTargeting", geoTargeting)
            .append("supportedLocales", supportedLocales)
            .append("topics", topics)
            .append("localization", localization)
            .append("uiConfig", uiConfig)
            .append("librayVersion", libraryVersion)
            .append("disclosure", disclosure)
            .append("noticeConfig", noticeConfig)
            .append("preferenceLink", preferenceLink)
            .append("automaticallyDisplayConsentWall", automaticallyDisplayConsentWall)
            .toString()
    }

    /**
     * Holds the default configuration text and the two helpers that createConfiguration calls.
     * Both helpers are public and accept any Configuration, not only the one under construction.
     */
    companion object {
        /**
         * Fills missing values from the built-in default configuration
         */
        fun setDefaultValues(configuration: Configuration) {
            // The embedded default is decoded anew on every call. Each filled configuration
            // therefore receives its own fresh nested default objects and never shares them with a
            // configuration filled by another call.
            val defaultConfig = Json { ignoreUnknownKeys = true }.decodeFromString(
                Configuration.serializer(), defaultConfigurationJson
            )
            // Each field keeps its own value when it is non-null and otherwise takes the
            // default's, so only null counts as missing, and an explicit false or 0 in the input
            // survives. For example, an input logging of false stays false, while a document
            // without cmpVersion gets the default's 0.
            configuration.run {
                cmpId = cmpId ?: defaultConfig.cmpId
                appId = appId ?: defaultConfig.appId
                cmpVersion = cmpVersion ?: defaultConfig.cmpVersion
                configurationVersion = configurationVersion ?: defaultConfig.configurationVersion
                logging = logging ?: defaultConfig.logging
                suppressUserInterface = suppressUserInterface ?: defaultConfig.suppressUserInterface
                displayNotice = displayNotice ?: defaultConfig.displayNotice
                defaultLocale = defaultLocale ?: defaultConfig.defaultLocale
                useNonStandardStacks = useNonStandardStacks ?: defaultConfig.useNonStandardStacks
                redisplayAfter = redisplayAfter ?: defaultConfig.redisplayAfter
                // A consentDataConfig present in the input replaces the default block as a whole.
                // Its nested fields are not merged one by one with the default's.
                consentDataConfig = consentDataConfig ?: defaultConfig.consentDataConfig
                geoTargeting = geoTargeting ?: defaultConfig.geoTargeting
                // supportedLocales and defaultLocale are filled independently, so an input may get
                // the default set while keeping its own defaultLocale, or the reverse. Nothing
                // here checks that the set contains the default locale.
                supportedLocales = supportedLocales ?: defaultConfig.supportedLocales
                topics = topics ?: defaultConfig.topics
                // Like the other nested blocks, an input localization replaces the default object
                // entirely, so none of the default's entries carry over into it.
                localization = localization ?: defaultConfig.localization
                uiConfig = uiConfig ?: defaultConfig.uiConfig
                disclosure = disclosure ?: defaultConfig.disclosure
                noticeConfig = noticeConfig ?: defaultConfig.noticeConfig
                preferenceLink = preferenceLink ?: defaultConfig.preferenceLink
                // The embedded default sets this to true, so leaving the key out is not the same
                // as setting it to false.
                automaticallyDisplayConsentWall = automaticallyDisplayConsentWall ?: defaultConfig.automaticallyDisplayConsentWall
            }
        }

        /**
         * Null fails the check. A present consentDataConfig decides through its own isValid. When
         * consentDataConfig is null, the elvis yields true, so a configuration without that block
         * passes.
         */
        fun isValid(configuration: Configuration?) =
            configuration != null && (configuration.consentDataConfig?.isValid() ?: true)

        /**
         * The default configuration as JSON text, decoded by setDefaultValues on every call. Its
         * keys use the serialized names, including configVersion and suppressUI, and decoding
         * skips the keys that have no property because of ignoreUnknownKeys. A key added here has
         * an effect only once a matching property exists. A syntax error here makes every
         * construction fail, because each one calls setDefaultValues.
         */
        const val defaultConfigurationJson = "{\n" +
            "  \"cmpId\": 3,\n" +
            "  \"appId\": \"\",\n" +
            "  \"cmpVersion\": 0,\n" +
            "  \"configVersion\": 0,\n" +
            "  \"automaticallyDisplayConsentWall\": true,\n" +
            "  \"minConfigVersion\": 1,\n" +
            "  \"logging\": false,\n" +
            "  \"suppressUI\": false,\n" +
            "  \"publisherCountry\": \"\",\n" +
            "  \"purposeOneTreatment\": false,\n" +
            "  \"useNonStandardStacks\": false,\n" +
            "  \"displayNotice\": true,\n" +
            "  \"redisplayAfter\": {\n" +
            "    \"accept\": 31536000,\n" +
            "    \"reject\": 31536000,\n" +
            "    \"vendorChange\": 2592000,\n" +
            "    \"configChange\": 2592000\n" +
            "  },\n" +
            "  \"consentDataConfig\": {\n" +
            "    \"vendors\": [],\n" +
            "    \"lockedPurposesPerVendor\": [],\n" +
            "    \"handleLegIntOnAcceptAndDenyAll\": false,\n" +
            "    \"purposeOneTreatment\": false,\n" +
            "    \"publisherCC\": \"\",\n" +
            "    \"publisher\": {\n" +
            "      \"enabled\": false,\n" +
            "      \"purposes\": [],\n" +
            "      \"legIntPurposes\": [],\n" +
            "      \"lockedPurposes\": [],\n" +
            "      \"specialPurposes\": [],\n" +
            "      \"features\": [],\n" +
            "      \"name\": \"Publisher / Brand\",\n" +
            "      \"policyUrl\": \"https://publisher.com/policy\"\n" +
            "    }\n" +
            "  },\n" +
            "  \"geoTargeting\": {\n" +
            "    \"allCountries\": false,\n" +
            "    \"countries\": [\n" +
            "      \"AT\",\n" +
            "      \"BE\",\n" +
            "      \"BG\",\n" +
            "      \"HR\",\n" +
            "      \"CY\",\n" +
            "      \"CZ\",\n" +
            "      \"DK\",\n" +
            "      \"EE\",\n" +
            "      \"FI\",\n" +
            "      \"FR\",\n" +
            "      \"DE\",\n" +
            "      \"GR\",\n" +
            "      \"HU\",\n" +
            "      \"IE\",\n" +
            "      \"IT\",\n" +
            "      \"LT\",\n" +
            "      \"LV\",\n" +
            "      \"LU\",\n" +
            "      \"MT\",\n" +
            "      \"NL\",\n" +
            "      \"PL\",\n" +
            "      \"PT\",\n" +
            "      \"RO\",\n" +
            "      \"SK\",\n" +
            "      \"SI\",\n" +
            "      \"ES\",\n" +
            "      \"SE\",\n" +
            "      \"GB\"\n" +
            "    ],\n" +
            "    \"includeSelection\": true\n" +
            "  },\n" +
            "  \"supportedLocales\": [\n" +
            "    \"en\"\n" +
            "  ],\n" +
            "  \"defaultLocale\": \"en\",\n" +
            "  \"topics\": {\n" +
            "    \"en\": [\n" +
            "      {\n" +
            "        \"title\": \"Why Do You Need My Consent?\",\n" +
            "        \"text\": \"<p>This site and its partners store and access personal data based on unique identifiers such as cookies. The EU General Data Protection Regulation calls for freely-given consent prior to processing any personal data. As such, to provide the best experience for you on our properties, we ask for your consent to allow us and our partners to process your data. \\n\\nBy accepting or rejecting consent, you give your express consent with regards to data processing on this site. You agree to share your personal data with us and our partners on this site. If you do not consent to or withdraw consent from data processing by us and our partners, this may adversely affect site functions and your experience.\\n\\nTo see the list of vendors processing your data, click on the “Our Partners” link below.\\n</p>\",\n" +
            "        \"tip\": \"\",\n" +
            "        \"icon\": \"how-is-my-data-used\",\n" +
            "        \"expanded\": false,\n" +
            "        \"showOnNotice\": false,\n" +
            "        \"displayPurposes\": false\n" +
            "      }\n" +
            "    ]\n" +
            "  },\n" +
            "  \"localization\": {\n" +
            "    \"en\": {\n" +
            "      \"accept\": \"Accept\",\n" +
            "      \"acceptAll\": \"Accept All\",\n" +
            "      \"acceptAllDescription\": \"By accepting all, you will allow all purposes we and third-parties request.\",\n" +
            "      \"accessibilityAccept\": \"Accept all vendors and purposes.\",\n" +
            "      \"accessibilityBack\": \"Go back to the previous page.\",\n" +
            "      \"accessibilityBooleanConsent\": \"Controls to enable or disable consent.\",\n" +
            "      \"accessibilityBooleanLI\": \"Controls to enable or disable legitimate interest.\",\n" +
            "      \"accessibilityClose\": \"Close the Privacy Manager window.\",\n" +
            "      \"accessibilityCustomize\": \"Customize your consent preferences.\",\n" +
            "      \"accessibilityDeviceStorageDisclosure\": \"View the vendor's additional storage and access information.\",\n" +
            "      \"accessibilityDisclosurePurpose\": \"View the list of purposes.\",\n" +
            "      \"accessibilityFeatureInfo\": \"Read more detailed information about this feature.\",\n" +
            "      \"accessibilityFeatureVendors\": \"View the vendors that use this feature.\",\n" +
            "      \"accessibilityInformationModule\": \"Go to the Privacy Information page.\",\n" +
            "      \"accessibilityLanguage\": \"Language selector.\",\n" +
            "      \"accessibilityPrivacyPolicy\": \"View the vendor’s privacy policy.\",\n" +
            "      \"accessibilityPurposeInfo\": \"Read more detailed information about this purpose.\",\n" +
            "      \"accessibilityPurposeList\": \"View the list of purposes and features.\",\n" +
            "      \"accessibilityPurposesConsent\": \"View the purposes for which the vendor request consent.\",\n" +
            "      \"accessibilityPurposesLI\": \"View the purposes for which the vendor claims legitimate interest.\",\n" +
            "      \"accessibilityReject\": \"Reject all vendors and purposes.\",\n" +
            "      \"accessibilitySave\": \"Save your consent preferences and exit.\",\n" +
            "      \"accessibilityStackInfo\": \"Read more detailed information about this functionality.\",\n" +
            "      \"accessibilityToggle\": \"Go to the Privacy Manager window.\",\n" +
            "      \"accessibilityTopic\": \"Read more on this topic.\",\n" +
            "      \"accessibilityVendorFeatures\": \"View the features that are used by the vendor.\",\n" +
            "      \"accessibilityVendorList\": \"View the list of vendors.\",\n" +
            "      \"accessibilityVendors\": \"View the vendors that request consent and claim legitimate interest.\",\n" +
            "      \"accessibilityVendorsConsent\": \"View the vendors that request consent.\",\n" +
            "      \"accessibilityVendorsLI\": \"View the vendors that claim legitimate interest.\",\n" +
            "      \"accessibilityWindow\": \"Privacy Manager window.\",\n" +
            "      \"alwaysOn\": \"Always On\",\n" +
            "      \"auditIdExplanation\": \"The Audit ID is a random unique number that is generated for you when you visit this website. The Audit ID is only logged and stored after you save your consent preferences. The purpose of the Audit ID is to keep a record of your preference history on which cookies you accepted and when. The information kept in relation to your Audit ID includes: timestamp, version of vendor list, and a list of vendors that are allowed to process your data.\",\n" +
            "      \"auditIdTitle\": \"Audit ID\",\n" +
            "      \"backButtonDialogBody\": \"Before continuing you need to make a choice concerning your privacy settings.\",\n" +
            "      \"backButtonDialogButton\": \"Ok\",\n" +
            "      \"backButtonDialogTitle\": \"Save Your Preferences\",\n" +
            "      \"backToNotice\": \"Back\",\n" +
            "      \"cancel\": \"Cancel\",\n" +
            "      \"close\": \"Close\",\n" +
            "      \"consent\": \"Consent\",\n" +
            "      \"cookieMaxAgeSeconds\": \"The maximum storage duration is\",\n" +
            "      \"copyToClipboard\": \"Copy to Clipboard\",\n" +
            "      \"customResurfacingElaboration\": \"\",\n" +
            "      \"deny\": \"Reject\",\n" +
            "      \"denyAll\": \"Reject All\",\n" +
            "      \"denyAllDescription\": \"Be aware that by clicking “Reject” not all features of this app may operate properly.\",\n" +
            "      \"deviceStorageDisclosure\": \"Device Storage Disclosure\",\n" +
            "      \"disclosureIntro\": \"We use your data for:\",\n" +
            "      \"domain\": \"Host\",\n" +
            "      \"exitButtonBoxDescription\": \"By pressing OK you are confirming your privacy preferences. It’s possible to change your settings at any time.\",\n" +
            "      \"exitButtonBoxTitle\": \"Save Your Preferences\",\n" +
            "      \"featureDetailsDescription\": \"Features support purposes and improve our ability to deliver services to you. See below to learn more about this feature and who is using it to process your data.\",\n" +
            "      \"featureDetailsProcessingDataFor\": \"Vendors Using This Feature\",\n" +
            "      \"featureDetailsTitle\": \"Your Choice. Your Experience.\",\n" +
            "      \"features\": \"Features\",\n" +
            "      \"giveConsentToAll\": \"Give Consent to All\",\n" +
            "      \"iabExplanation\": \"Consent is stored and processed in compliance with the IAB Transparency and Consent Framework policy.\",\n" +
            "      \"identifier\": \"Identifier Name\",\n" +
            "      \"introDescription\": \"To provide the best experiences, we and our partners use technologies like cookies to store and/or access device information. Consenting to these technologies will allow us and our partners to process personal data such as browsing behaviour or unique IDs on this site.\",\n" +
            "      \"introTitle\": \"Your Choice. Your Experience.\",\n" +
            "      \"legitimateInterest\": \"Legitimate Interest\",\n" +
            "      \"legitimateInterestNote\": \"For some purposes, your personal data may be processed on the legal ground of legitimate interest, you can exercise your right to object to companies processing personal data based on legitimate interest.\",\n" +
            "      \"manageSettings\": \"Manage Settings\",\n" +
            "      \"manageVendors\": \"Our Partners\",\n" +
            "      \"maxAgeSeconds\": \"Maximum Storage Duration\",\n" +
            "      \"moreInfo\": \"More Info\",\n" +
            "      \"myAuditId\": \"My Audit ID\",\n" +
            "      \"off\": \"Off\",\n" +
            "      \"ok\": \"Ok\",\n" +
            "      \"on\": \"On\",\n" +
            "      \"privacyInformation\": \"Information\",\n" +
            "      \"privacyInformationDescription\": \"Dig deeper and learn more about why we need your consent, why and how we use your data, where your consent is used, how to update your preferences, and more.\",\n" +
            "      \"privacyInformationSubtitle\": \"Learn About Privacy\",\n" +
            "      \"privacyManager\": \"Privacy Manager\",\n" +
            "      \"publisherDetailsDescription\": \"See below to learn more about which purposes we are requesting consent and/or claiming legitimate interest to process your data for.\",\n" +
            "      \"publisherDetailsIntroText\": \"See below to customise your data processing preferences and learn which purposes this vendor is requesting consent and/or which purposes they are claiming legitimate interest for.\",\n" +
            "      \"publisherDetailsTitle\": \"Your Choice. Your Experience.\",\n" +
            "      \"purposeDetailsClaimingLegitimateInterestFor\": \"Vendors Claiming Legitimate Interest\",\n" +
            "      \"purposeDetailsRequiringConsentFor\": \"Vendors Requesting Consent\",\n" +
            "      \"purposes\": \"Purposes\",\n" +
            "      \"purposesDetailsDescription\": \"See below to learn more about this purpose and who is requesting consent and/or claiming legitimate interest to process your data for this purpose.\",\n" +
            "      \"purposesDetailsTitle\": \"Your Choice. Your Experience.\",\n" +
            "      \"purposesTabDescription\": \"We and selected companies may access and use your data for the purposes below. Click into any purpose to customise your preferences and to learn who is requesting consent and/or claiming legitimate interest to process your data for that purpose.\",\n" +
            "      \"purposesTitle\": \"Your Choice. Your Experience.\",\n" +
            "      \"reset\": \"Reset\",\n" +
            "      \"resetAuditIdDialogBody\": \"Resetting your Audit ID will make it impossible for the website owner to verify your consent history prior to the reset.\",\n" +
            "      \"resetAuditIdDialogTitle\": \"Reset Audit ID?\",\n" +
            "      \"resetMyAuditId\": \"Reset My Audit ID\",\n" +
            "      \"resurfacingElaborationMenu\": \"You can update your choices at any time by going to the settings menu.\",\n" +
            "      \"resurfacingElaborationNoToggle\": \"You can change your settings at any time by visiting our privacy policy.\",\n" +
            "      \"resurfacingElaborationToggle\": \"You can update your choices at any time by clicking on the Privacy icon in the bottom of the screen.\",\n" +
            "      \"revokeConsentToAll\": \"Revoke Consent to All\",\n" +
            "      \"saveAndExit\": \"Save and Exit\",\n" +
            "      \"specialFeaturesDetailsDescription\": \"Features support purposes and improve our ability to deliver services to you. See below to customise your preferences with regard to this feature and/or learn more about this feature and who is using it to process your data. Features may still be used to ensure security, prevent fraud, and debug regardless of your choice.\",\n" +
            "      \"specialFeaturesDetailsTitle\": \"Your Choice. Your Experience.\",\n" +
            "      \"specialPurposeDetailsDescription\": \"This purpose is necessary for the service to function properly and therefore cannot be rejected nor turned off. The data for this purpose can only be used for the specified data processing operations.\",\n" +
            "      \"specialPurposeDetailsTitle\": \"Your Choice. Your Experience.\",\n" +
            "      \"thirdPartyVendors\": \"Our Partners\",\n" +
            "      \"tip\": \"TIP!\",\n" +
            "      \"type\": \"Storage Type\",\n" +
            "      \"usesCookieAccessTrue\": \"This vendor utilizes cookies and other methods of storage (e.g. local storage) or accessing information on your device.\",\n" +
            "      \"usesNonCookieAccessFalse\": \"This vendor utilizes cookies as a means of storage or accessing information on your device.\",\n" +
            "      \"usesNonCookieAccessTrue\": \"This vendor utilizes other methods of storage (e.g. local storage) or accessing information on your device.\",\n" +
            "      \"vendorDetailsClaimingLegitimateInterestFor\": \"Claiming Legitimate Interest To\",\n" +
            "      \"vendorDetailsRequiringConsentFor\": \"Requesting Consent To\",\n" +
            "      \"vendorDetailsSupportingFeature\": \"Feature(s) in Use\",\n" +
            "      \"vendors\": \"Vendors\",\n" +
            "      \"vendorsDetailsDescription\": \"See below to customise your data processing preferences and learn which purposes this vendor is requesting consent and/or which purposes they are claiming legitimate interest for.\",\n" +
            "      \"vendorsDetailsTitle\": \"Your Choice. Your Experience.\",\n" +
            "      \"vendorsTabDescription\": \"These are the vendors who process your data. Click into any vendor to customise your data processing preferences and learn which purposes they are requesting consent and/or which purposes they are claiming legitimate interest for.\",\n" +
            "      \"vendorsTitle\": \"Your Choice. Your Experience.\",\n" +
            "      \"vendorsUsingThisPurpose\": \"Vendors Using This Purpose\",\n" +
            "      \"viewPrivacyPolicy\": \"View Privacy Policy\",\n" +
            "      \"purposesTabNote\": \"Please note that when all purposes are disallowed, some site functionality may be affected.\",\n" +
            "      \"privacyManagerToggle\": \"Manage Privacy Settings\",\n" +
            "      \"imprint\": \"Imprint\",\n" +
            "      \"privacyPolicy\": \"Privacy Policy\",\n" +
            "      \"accessibilityPolicy\": \"View the organisation's privacy policy page.\",\n" +
            "      \"accessibilityImprint\": \"View the organisation's contact information page.\",\n" +
            "      \"deviceStorageDisclosureNote\": \"No device storage and access information provided by the vendor.\",\n" +
            "      \"vendorTooltip\": \"This vendor may process your personal data based on legitimate interest. Click on the vendor for more information or to object to this processing.\",\n" +
            "      \"purposeTooltip\": \"Some vendors may process your personal data based on legitimate interest for this purpose. Click on the purpose for more information or to object to this processing.\",\n" +
            "      \"stackStatusAccept\": \"Accepted All\",\n" +
            "      \"stackStatusReject\": \"Rejected All\",\n" +
            "      \"stackStatusPartial\": \"Partial\",\n" +
            "      \"stackStatus\": \"Consent:\",\n" +
            "      \"searchVendor\": \"Search vendors\"\n" +
            "    }\n" +
            "  },\n" +
            "  \"uiConfig\": {\n" +
            "    \"globalUiConfig\": {\n" +
            "      \"acceptBtnVisibility\": true,\n" +
            "      \"acceptAllDialogEnabled\": true,\n" +
            "      \"saveAndExitDialogEnabled\": true,\n" +
            "      \"saveAndExitEnabled\": true,\n" +
            "      \"denyBtnVisibility\": true,\n" +
            "      \"denyAllDialogEnabled\": true,\n" +
            "      \"denyAllAction\": 0,\n" +
            "      \"denyRestrictions\": 0,\n" +
            "      \"headerShowCloseBtn\": false,\n" +
            "      \"headerShowLogo\": true,\n" +
            "      \"closeDialogEnabledOnNotice\": true,\n" +
            "      \"closeDialogEnabledOnManager\": true,\n" +
            "      \"titleAlignment\": \"center\",\n" +
            "      \"rejectAllFirstLayerVisibility\": true,\n" +
            "      \"rejectAllSecondLayerVisibility\": true,\n" +
            "      \"backToNoticeVisibility\": false,\n" +
            "      \"androidCustomFont\": {\n" +
            "        \"useCustomFont\": false,\n" +
            "        \"regularFontName\": \"\",\n" +
            "        \"semiBoldFontName\": \"\",\n" +
            "        \"boldFontName\": \"\"\n" +
            "      },\n" +
            "      \"iOSCustomFont\": {\n" +
            "        \"useCustomFont\": false,\n" +
            "        \"regularFontName\": \"\",\n" +
            "        \"semiBoldFontName\": \"\",\n" +
            "        \"boldFontName\": \"\"\n" +
            "      }\n" +
            "    },\n" +
            "    \"darkMode\": {\n" +
            "      \"backgroundColor\": \"#000000\",\n" +
            "      \"headerColor\": \"#4a4949\",\n" +
            "      \"tabTitleFontColor\": \"#73c06b\",\n" +
            "      \"paragraphFontColor\": \"#ffffff\",\n" +
            "      \"accentFontColor\": \"#ff8b00\",\n" +
            "      \"navigationLinkFontColor\": \"#ff8b00\",\n" +
            "      \"secondaryBackgroundColor\": \"#212121\",\n" +
            "      \"acceptBtn\": {\n" +
            "        \"bgColor\": \"#f68d2e\",\n" +
            "        \"strokeColor\": \"#f68d2e\",\n" +
            "        \"textColor\": \"#ffffff\",\n" +
            "        \"borderShape\": \"rounded\",\n" +
            "        \"showShadow\": false\n" +
            "      },\n" +
            "      \"saveAndExitBtn\": {\n" +
            "        \"bgColor\": \"#00FFFFFF\",\n" +
            "        \"strokeColor\": \"#f68d2e\",\n" +
            "        \"textColor\": \"#f68d2e\",\n" +
            "        \"borderShape\": \"rounded\",\n" +
            "        \"showShadow\": false\n" +
            "      },\n" +
            "      \"denyBtn\": {\n" +
            "        \"bgColor\": \"#00FFFFFF\",\n" +
            "        \"strokeColor\": \"#C1C1C1\",\n" +
            "        \"textColor\": \"#C1C1C1\",\n" +
            "        \"borderShape\": \"rounded\",\n" +
            "        \"showShadow\": false\n" +
            "      },\n" +
            "      \"manageSettingsBtn\": {\n" +
            "        \"bgColor\": \"#00FFFFFF\",\n" +
            "        \"strokeColor\": \"#f68d2e\",\n" +
            "        \"textColor\": \"#f68d2e\",\n" +
            "        \"borderShape\": \"rounded\",\n" +
            "        \"showShadow\": false\n" +
            "      },\n" +
            "      \"headerLogoUrl\": \"https://cdn.example/pm-logo-light.png\"\n" +
            "    },\n" +
            "    \"normalMode\": {\n" +
            "      \"backgroundColor\": \"#ffffff\",\n" +
            "      \"headerColor\": \"#4a4949\",\n" +
            "      \"tabTitleFontColor\": \"#73c06b\",\n" +
            "      \"paragraphFontColor\": \"#48484A\",\n" +
            "      \"accentFontColor\": \"#48484A\",\n" +
            "      \"navigationLinkFontColor\": \"#48484A\",\n" +
            "      \"secondaryBackgroundColor\": \"#f5f5f5\",\n" +
            "      \"acceptBtn\": {\n" +
            "        \"bgColor\": \"#48484A\",\n" +
            "        \"strokeColor\": \"#48484A\",\n" +
            "        \"textColor\": \"#ffffff\",\n" +
            "        \"borderShape\": \"rounded\",\n" +
            "        \"showShadow\": false\n" +
            "      },\n" +
            "      \"saveAndExitBtn\": {\n" +
            "        \"bgColor\": \"#00FFFFFF\",\n" +
            "        \"strokeColor\": \"#48484A\",\n" +
            "        \"textColor\": \"#48484A\",\n" +
            "        \"borderShape\": \"rounded\",\n" +
            "        \"showShadow\": false\n" +
            "      },\n" +
            "      \"denyBtn\": {\n" +
            "        \"bgColor\": \"#00FFFFFF\",\n" +
            "        \"strokeColor\": \"#48484A\",\n" +
            "        \"textColor\": \"#48484A\",\n" +
            "        \"borderShape\": \"rounded\",\n" +
            "        \"showShadow\": false\n" +
            "      },\n" +
            "      \"manageSettingsBtn\": {\n" +
            "        \"bgColor\": \"#00FFFFFF\",\n" +
            "        \"strokeColor\": \"#48484A\",\n" +
            "        \"textColor\": \"#48484A\",\n" +
            "        \"borderShape\": \"rounded\",\n" +
            "        \"showShadow\": false\n" +
            "      },\n" +
            "      \"headerLogoUrl\": \"https://cdn.example/pm-logo-light.png\"\n" +
            "    }\n" +
            "  },\n" +
            "  \"noticeConfig\": {\n" +
            "    \"resurfacingElaboration\": \"noToggle\"\n" +
            "  },\n" +
            "  \"disclosure\": {\n" +
            "    \"hide\": false,\n" +
            "    \"hideCustomPurposes\": true,\n" +
            "    \"stacks\": [\n" +
            "      1,\n" +
            "      42\n" +
            "    ],\n" +
            "    \"stacksAndPurposesOrder\": [],\n" +
            "    \"customStacks\": {}\n" +
            "  },\n" +
            "  \"externalLinks\": {\n" +
            "    \"privacyPolicy\": {\n" +
            "      \"showLink\": false,\n" +
            "      \"url\": \"\"\n" +
            "    },\n" +
            "    \"imprint\": {\n" +
            "      \"showLink\": false,\n" +
            "      \"url\": \"\"\n" +
            "    }\n" +
            "  },\n" +
            "  \"preferenceLink\": {\n" +
            "    \"enabled\": false,\n" +
            "    \"apiKey\": \"\",\n" +
            "    \"identifier\": \"\",\n" +
            "    \"identifyingField\": \"\",\n" +
            "    \"consentTriggerVersion\": 1,\n" +
            "    \"timeoutValue\": 5,\n" +
            "    \"timeoutOption\": \"minutes\"\n" +
            "  }\n" +
            "}\n"
    }
}
