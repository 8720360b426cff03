/*
 * Holds the consent SDK's process-wide state in one singleton and routes the public API through
 * it. configure must come first, because initializeDependencies reads privacyConfig!!.appId to
 * build the configuration repository. initialize stores the application context and completion
 * handler, then builds each missing dependency: preferences, database, vendor list, configuration
 * and consent objects. It then launches the load steps on a background coroutine and registers a
 * process lifecycle observer. Once onSdkReady sets sdkReady, the consent, revoke and getter calls
 * stop returning not-ready errors. dispatchEvent keeps sdkStatus, cmpUiState and lastEventName
 * current while listeners are notified on Main.
 */
package consent

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.LRBackgroundObserver
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.Geolocation
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import app.consent.util.CmpDefaults
import app.consent.util.ConsentUtils
import app.consent.util.LoggerConfig
import app.consent.util.Logger
import consent2.ConsentPreferences
import consent2.ConfigurationStorage
import consent2.VendorListLoader
import consent.api.ConsentApiClient
import norvovia.PlSyncConfig
import norvovia.ATPConsent
import app.consent.DauEventSender
import consentdata.ConsentRequestFactory
import consentdata.ConsentDataFactory
import consentdata.PlSdkInitializationException
import geolocation.GeolocationService
import plsdk.PlSdkInitializer
import translations.TranslationsProvider
import vendor.VendorProvider
import vendor.VendorListNetworkProvider
import vendor.VendorNetworkProvider
import time.TimeUtils
import android.content.Intent
import com.selmemex.plsdkandroid.model.PLSubjectData
import listeners.ConsentChangeCallback
import callbacks.CompletionCallback
import callbacks.ConfigurationCallback
import callbacks.VendorListCallback
import callbacks.PreferenceLinkSyncCallback
import java.util.Calendar
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The object keeps appContext in a static field; initialize fills it from
 * context.applicationContext rather than from the caller's context, and the static-field lint
 * check is silenced here.
 */
@SuppressLint("StaticFieldLeak")
object LRPrivacyManagerHelper {

    // State
    private var appContext: Context? = null
    /**
     * Stays false until onSdkReady; giveConsent, revokeAll, getConfiguration, getGlobalVendorList
     * and presentUserInterface all refuse to work while it is false.
     */
    private var sdkReady = false
    /**
     * Set to true by presentUserInterface just before it starts ParentHomeScreen; while true, a
     * further presentUserInterface call only dispatches USERINTERFACE_ALREADY_PRESENTED. In this
     * file only setConsentEnabled can clear it.
     */
    private var consentEnabled = false
    /**
     * initializeDependencies dereferences this with !! to build the configuration URL, so it must
     * be set before initialize runs.
     */
    internal var privacyConfig: LRPrivacyManagerConfig? = null
    /**
     * Saved by initialize and called with (true, null) at the end of onSdkReady.
     */
    internal var completionHandler: CompletionCallback? = null
    /**
     * refreshConsent only fetches configuration and calls CmpListenerService while this is set,
     * and dispatchLoadedEvents sends TC_LOADED only when it is set.
     */
    internal var consentCallback: ConsentChangeCallback? = null

    // Repositories & storage
    internal var vendorService: TranslationsProvider? = null
    /**
     * The same instance is handed to both consent managers as plSdkClient, to ATPConsent and to
     * VendorProvider, so all of them share one vendor list.
     */
    internal var vendorListRepository: GvlProvider? = null
    /**
     * Read only by getVendorDisclosures.
     */
    private var disclosureRepository: VendorProvider? = null
    /**
     * Its configuration is read, null-safely, by most methods below; until a fetch or cache load
     * fills it, those reads yield null.
     */
    internal var configurationRepository: ConfigurationStorageHolder? = null
    internal var localDatabase: DatabaseManager? = null
    internal var preferencesStore: ConsentPreferences? = null
    private var localStorage: VendorListLoader? = null

    // Consent logic
    internal var consentManager: ConsentManager? = null
    /**
     * Built with showPublisherData = true; it receives consent after the primary manager in
     * giveSecondaryConsent and deny-all after it in revokeAll.
     */
    internal var secondaryConsentManager: ConsentManager? = null
    /**
     * Its giveConsent or revokeConsent runs before the primary manager's processing, and its
     * mustSendSync decides whether a preference link sync follows.
     */
    internal var plSyncHelper: ATPConsent? = null

    // Runtime state
    private var gdprApplies: Boolean? = null
    /**
     * Raw value from setLanguageCode; getLanguageCode checks it against the configuration each
     * time it is read.
     */
    private var languageCode: String? = null

    // Status reporting
    private var cmpListener: Job? = null
    /**
     * Takes "STUB", "LOADING" or "LOADED" from dispatchEvent and "ERROR" from reportError.
     */
    private var sdkStatus: String = "STUB"
    private var cmpUiState: String? = null
    private var lastEventName: String? = null
    /**
     * Filled by onSdkInitialized; syncPreferenceLink fails with an error while it is null or
     * empty.
     */
    internal var apiKey: String? = null
    internal var lastSyncTimestamp: Long? = null

    /**
     * A single instance, so registerLifecycleObserver can remove it before adding it and a
     * repeated initialize does not register it twice.
     */
    private val backgroundObserver = LRBackgroundObserver()

    // -- Public API --------------------------------------------------------------------------

    fun initialize(context: Context, lrCompletionHandlerCallback: CompletionCallback) {
        Logger.info(this, "SelmeMex SDK is initializing...")
        // LOADING is sent first, so sdkStatus reads "LOADING" while dependencies are built and the
        // load steps run.
        dispatchEvent(LREvent.LOADING)
        appContext = context.applicationContext
        completionHandler = lrCompletionHandlerCallback
        // Dependencies must exist before startBackgroundTasks reads the stored audit id and
        // launches the load steps that use the repositories.
        initializeDependencies()
        startBackgroundTasks()
        registerLifecycleObserver()
    }

    /**
     * Combines the TC string data of both managers with the current configuration; a missing
     * manager contributes null.
     */
    fun getConsentData(): ConsentData? =
        ConsentUtils.createConsentData(
            consentManager?.getTcStringData(),
            secondaryConsentManager?.getTcStringData(),
            configurationRepository?.configuration
        )

    fun configure(lrConfiguration: LRPrivacyManagerConfig) {
        // The logger is set up before anything else in the SDK logs; fetchConfiguration later
        // switches it on or off from the configuration.
        LoggerConfig.init()
        privacyConfig = lrConfiguration
        dispatchEvent(LREvent.STUB)
        Logger.info(this, "SelmeMex SDK configured successfully.")
    }

    /**
     * The fired-event coroutine and any notify coroutine run later, when Main dispatches them,
     * while the status fields in the when below are set at once on the calling thread. A getter
     * called right after this method therefore already sees the new state. Events not listed, such
     * as AUDIT_ID_CHANGED, only reach the fired-event coroutine.
     */
    fun dispatchEvent(event: LREvent) {
        CoroutineScope(Dispatchers.Main).launch { dispatchEventFiredCoroutine(event) }
        when (event) {
            LREvent.STUB -> sdkStatus = "STUB"
            LREvent.LOADING -> sdkStatus = "LOADING"
            LREvent.LOADED -> sdkStatus = "LOADED"
            LREvent.DISABLED -> cmpUiState = "DISABLED"
            // Only CMP_UI_SHOWN, USER_ACTION_COMPLETE and TC_LOADED also record lastEventName and
            // run dispatchEventNotifyCoroutine.
            LREvent.CMP_UI_SHOWN -> {
                cmpUiState = "VISIBLE"; lastEventName = "CMP_UI_SHOWN"
                CoroutineScope(Dispatchers.Main).launch {
                    dispatchEventNotifyCoroutine()
                }
            }
            LREvent.USER_ACTION_COMPLETE -> {
                cmpUiState = "HIDDEN"; lastEventName = "USER_ACTION_COMPLETE"
                CoroutineScope(Dispatchers.Main).launch {
                    dispatchEventNotifyCoroutine()
                }
            }
            LREvent.TC_LOADED -> {
                lastEventName = "TC_LOADED"
                CoroutineScope(Dispatchers.Main).launch {
                    dispatchEventNotifyCoroutine()
                }
            }
            else -> Unit
        }
    }

    fun setConsentCallback(callback: ConsentChangeCallback) {
        consentCallback = callback
    }

    /**
     * Records consent in order: ATP helper, then primary manager, then stored result and
     * interaction time, then optional sync, callback and USER_ACTION_COMPLETE. When consentData is
     * present, the secondary manager runs last, on IO.
     */
    fun giveConsent(
        callback: CompletionCallback,
        consentData: ConsentData?,
        consentScreenId: Int?,
        eventOrigin: EventOrigin
    ) {
        // Before onSdkReady the callback gets failure and nothing is stored.
        if (!sdkReady) {
            callback.onComplete(
                false,
                Error("Not able to give consent, until SDK is ready.")
            )
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            // The additional consent string of the ATP vendors comes first.
            plSyncHelper?.giveConsent(consentData)
            // A null gdprApplies reaches the manager as false through the == true comparison.
            val success = consentManager!!.processConsent(
                getAuditId(),
                consentData,
                configurationRepository?.configuration,
                getLanguageCode(),
                gdprApplies == true,
                eventOrigin,
                consentScreenId
            )
            // The outcome is stored together with the configuration version it was given under.
            consentManager?.storeConsentResultInPreferences(
                success,
                configurationRepository?.configuration?.configurationVersion
            )
            // The interaction time is saved whether processing succeeded or not.
            preferencesStore?.setLastUserInteractionTime(TimeUtils.currentDate().time)
            // A sync is started only after a successful consent when the helper asks for one.
            // runPlSync launches its own coroutine and does not wait, so the callback follows at
            // once in both branches.
            if (plSyncHelper?.mustSendSync(configurationRepository?.configuration) == true && success) {
                runPlSync(success = true)
                callback.onComplete(success, null)
            } else {
                callback.onComplete(success, null)
            }
            // Sets cmpUiState to "HIDDEN" after the caller has been told the result.
            dispatchEvent(LREvent.USER_ACTION_COMPLETE)

            // Consent without data, as from giveConsentWithoutData, never reaches the secondary
            // manager.
            if (consentData != null) {
                giveSecondaryConsent(consentData, eventOrigin)
            }
        }
    }

    /**
     * Same path as giveConsent with null data, so only the primary manager and the ATP helper
     * process it.
     */
    fun giveConsentWithoutData(
        callback: CompletionCallback,
        consentScreenId: Int?,
        eventOrigin: EventOrigin
    ) {
        giveConsent(callback, null, consentScreenId, eventOrigin)
    }

    /**
     * Nothing happens and the callback is never called while appContext is null. With no
     * consentCallback registered, the callback still gets success without any fetch.
     */
    fun refreshConsent(callback: CompletionCallback, shouldDoSync: Boolean = false) {
        if (appContext != null) {
            CoroutineScope(Dispatchers.Main).launch {
                // Copied to a local value so the null check holds for the rest of the coroutine
                // even if setConsentCallback replaces the field.
                val consentChangeCallback = consentCallback
                if (consentChangeCallback != null) {
                    // This can throw IllegalArgumentException, which is reported to the callback as
                    // a failure.
                    try {
                        // A missing appId, or a failed fetch with an expired saved time, throws
                        // here and ends the refresh as a failure.
                        fetchConfiguration()
                    } catch (ex: IllegalArgumentException) {
                        callback.onComplete(
                            false,
                            Error(ex.localizedMessage ?: "Configuration could not be fetched.")
                        )
                        return@launch
                    }
                    // Saved audit id, default time and user id are read after the fetch, so
                    // CmpListenerService gets the stored values together with the fresh
                    // configuration.
                    val savedAuditId = preferencesStore?.auditId
                    val savedTimeDefault = preferencesStore?.getTimeDefault()
                    val userIdFromPreferences = preferencesStore?.userId

                    CmpListenerService.handle(
                        consentChangeCallback,
                        gdprApplies,
                        configurationRepository?.configuration,
                        shouldDoSync,
                        preferencesStore?.mapAll(),
                        savedAuditId,
                        savedTimeDefault,
                        userIdFromPreferences
                    )
                }

                // Reached both after handing off to CmpListenerService and when no consent
                // callback is registered.
                callback.onComplete(true, null)
            }
        }
    }

    /**
     * Before readiness the error is both reported, which sets sdkStatus to "ERROR", and returned.
     * After readiness the configuration can still be null if nothing was fetched or cached.
     */
    fun getConfiguration(callback: ConfigurationCallback) {
        if (!sdkReady) {
            reportError(Error("Configuration can not be fetched until SDK is ready."))
            callback.onConfigurationReceived(
                null,
                Error("Configuration can not be fetched until SDK is ready.")
            )
            return
        }
        callback.onConfigurationReceived(configurationRepository?.configuration, null)
    }

    /**
     * Same readiness rule as getConfiguration; afterwards it returns the repository's current
     * list, which may be null.
     */
    fun getGlobalVendorList(callback: VendorListCallback) {
        if (!sdkReady) {
            reportError(Error("Error while fetching global vendor list. SDK not ready yet."))
            callback.onVendorListReceived(
                null,
                Error("Error while fetching global vendor list. SDK not ready yet.")
            )
            return
        }
        val vendorList: VendorList? = vendorListRepository?.currentVendorList
        callback.onVendorListReceived(vendorList, null)
    }

    /**
     * Runs three checks in order: API key, identifying value, then identifying field. Each failure
     * reports FAILURE, resumes the continuation if there is one and returns. The continuation is
     * null when runPlSync calls this and non-null from awaitPreferenceLinkSync.
     */
    fun syncPreferenceLink(
        continuation: Continuation<PreferenceLinkSyncCallback>?,
        lrPLSyncCallback: PreferenceLinkSyncCallback,
        isForHeadless: Boolean = false
    ) {
        if (configurationRepository?.configuration?.preferenceLink?.enabled == true) {
            Logger.debug(
                this,
                "Syncing data for user started..."
            )
            // apiKey comes from onSdkInitialized, so this fails until that has run.
            if (apiKey.isNullOrEmpty()) {
                Logger.error(
                    this,
                    "API KEY should not be null or empty"
                )
                lrPLSyncCallback.onSyncResult(
                    null,
                    PLSynchronizationStatus.FAILURE,
                    Error("API KEY should not be null or empty")
                )
                continuation?.resume(lrPLSyncCallback)
                return
            }

            // The identifying value is written by setPlConfigIdentifyingValue.
            if (privacyConfig?.plConfiguration?.identifyingValue == null) {
                Logger.error(
                    this,
                    "Identifying value should not be null or empty"
                )
                lrPLSyncCallback.onSyncResult(
                    null,
                    PLSynchronizationStatus.FAILURE,
                    Error("Identifying value should not be null or empty")
                )
                continuation?.resume(lrPLSyncCallback)
                return
            }

            val identifyingField = configurationRepository?.configuration
                ?.preferenceLink
                ?.identifyingField

            // After this check identifyingField is a non-empty String, which doSyncCoroutine
            // receives.
            if (identifyingField.isNullOrEmpty()) {
                Logger.error(
                    this,
                    "Identifying field should not be null or empty"
                )
                lrPLSyncCallback.onSyncResult(
                    null,
                    PLSynchronizationStatus.FAILURE,
                    Error("Identifying field should not be null or empty")
                )
                continuation?.resume(lrPLSyncCallback)
                return
            }

            CoroutineScope(Dispatchers.Main).launch {
                // The sync resumes the continuation itself, on success and on failure.
                doSyncCoroutine(lrPLSyncCallback, continuation, identifyingField, true)
                // The preference URL is built only after doSyncCoroutine returns, so it reflects
                // the TC string the sync may have stored.
                createPreferenceUrl()
            }
        } else {
            // When preference link is off or the configuration is missing, the caller still gets a
            // FAILURE result and a resumed continuation.
            Logger.warn(
                this,
                "Cross device consent sync is not enabled! If you want to enable it change the settings in console."
            )
            lrPLSyncCallback.onSyncResult(
                null,
                PLSynchronizationStatus.FAILURE,
                Error("Cross device consent sync is not enabled! If you want to enable it change the settings in console.")
            )
            continuation?.resume(lrPLSyncCallback)
        }
    }

    /**
     * Denies everything on Default: the ATP helper first, then the primary manager with stored
     * result, then the secondary manager. Any exception in that block ends the call as a failure,
     * without USER_ACTION_COMPLETE or a saved interaction time.
     */
    fun revokeAll(
        callback: CompletionCallback,
        consentScreenId: Int?,
        eventOrigin: EventOrigin
    ) {
        if (!sdkReady) {
            callback.onComplete(
                false,
                Error("Not able to revoke all, until SDK is ready.")
            )
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val success = try {
                withContext(Dispatchers.Default) {
                    plSyncHelper?.revokeConsent()
                    val success = consentManager!!.processDenyAll(
                        getAuditId(),
                        configurationRepository?.configuration,
                        getLanguageCode(),
                        gdprApplies == true,
                        eventOrigin,
                        consentScreenId
                    )
                    consentManager?.storeConsentResultInPreferences(
                        success,
                        configurationRepository?.configuration?.configurationVersion
                    )
                    // The secondary result is ignored; only the primary manager's outcome decides
                    // success, and no screen id is passed.
                    secondaryConsentManager?.processDenyAll(
                        getAuditId(),
                        configurationRepository?.configuration,
                        getLanguageCode(),
                        gdprApplies == true,
                        eventOrigin,
                        null
                    )
                    success
                }
            } catch (ex: Exception) {
                // The error text embeds the exception's localized message, which can be null.
                callback.onComplete(
                    false, Error(
                        "Not able to revoke consent, error occurred " + ex.localizedMessage + "."
                    )
                )
                return@launch
            }
            // Saved only when the deny-all block completed without throwing.
            preferencesStore?.setLastUserInteractionTime(TimeUtils.currentDate().time)

            // The sync condition matches giveConsent; both branches still complete the callback
            // with the deny-all result.
            if (plSyncHelper?.mustSendSync(configurationRepository?.configuration) == true && success) {
                runPlSync(success)
                callback.onComplete(success, null)
            } else {
                callback.onComplete(success, null)
            }
            dispatchEvent(LREvent.USER_ACTION_COMPLETE)
        }
    }

    /**
     * Stored as given; validation happens only when getLanguageCode reads it.
     */
    fun setLanguageCode(code: String) {
        languageCode = code
    }

    /**
     * With supportedLocales ["de","en"]: "de-AT" fails the full match, but its prefix "de"
     * matches, so "de-AT" itself is returned. "x" is shorter than two characters and "fr" is
     * unsupported, so both fall back to defaultLocale. With no configuration the fallback is "en".
     */
    fun getLanguageCode(): String {
        val configuration = configurationRepository?.configuration
        if (languageCode.isNullOrBlank() || languageCode!!.length < 2) {
            return configuration?.defaultLocale ?: "en"
        }

        val locales = configuration?.supportedLocales
        val localeMatch = locales?.contains(languageCode!!) == true ||
                locales?.contains(languageCode!!.substring(0, 2)) == true

        if (!localeMatch) {
            Logger.warn(
                this,
                "Provided language($languageCode) not supported, falling back to default language."
            )
            return configuration?.defaultLocale ?: "en"
        }

        // On a match the full stored code is returned, not the two-letter prefix.
        return languageCode ?: "en"
    }

    /**
     * dailyActiveUsers holds the day of year of the last daily event, with -1 meaning never. With
     * stored 45 and today 46 it returns true; with stored 46 it returns false. A null preferences
     * store also yields true, since null differs from any day.
     */
    fun needsDailyRefresh(): Boolean {
        if (preferencesStore?.dailyActiveUsers == -1) {
            return true
        }

        val dayOfYear = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        val lastEventFired = preferencesStore?.dailyActiveUsers
        return lastEventFired != dayOfYear
    }

    fun updateDataSilently() {
        Logger.debug(this, "Updating data silently...")
        CoroutineScope(Dispatchers.Main).launch {
            // The launched coroutine's scope is passed to SilentUpdate, whose steps call the
            // update*Coroutine methods below.
            SilentUpdate().run(this)
        }
    }

    /**
     * Builds a sender from the current preferences, configuration, database and vendor list. It
     * posts through a new client whose base URL can be overridden by the consent.dauUrl system
     * property.
     */
    suspend fun sendAnalyticsEvents() {
        val vendorList = vendorListRepository?.currentVendorList
        val dauEventSender = DauEventSender(
            preferencesStore,
            configurationRepository,
            localDatabase,
            vendorList
        )
        val retrofitClient =
            ConsentApiClient(System.getProperty("consent.dauUrl", "https://gdpr-mobile-dau-prod.privacymanager.io/kinesis/streams/"))
        dauEventSender.send(retrofitClient, preferencesStore)
    }

    /**
     * Clears stored consent except the GDPR-applies flag, the app id time and the audit id, then
     * clears the user id. It then writes consent defaults and the purpose-one flag from the
     * configuration. Finally it replaces both consent managers and the ATP helper with new
     * instances built on the same dependencies.
     */
    fun resetConsentData() {
        preferencesStore?.clearPublisherRestrictions()

        // The key set is the TCF GDPR keys plus the publisher keys, minus the three keys that must
        // survive a reset.
        val defaultsToRemove =
            (CmpDefaults.TcfGdprKey.values()
                .filter { it != CmpDefaults.TcfGdprKey.IABTCF_GDPR_APPLIES_KEY }
                .map { it.key } +
                    CmpDefaults.TcfPublisherKey.values()
                        .filter {
                            it != CmpDefaults.TcfPublisherKey.APP_ID_TIME &&
                                    it != CmpDefaults.TcfPublisherKey.LIVE_RAMP_AUDIT_ID_KEY
                        }
                        .map { it.key })
                .toSet()
        preferencesStore?.removeKeys(defaultsToRemove)

        preferencesStore?.clearUserId()
        // The cmp id and policy version come from the current configuration and vendor list and
        // may be null here.
        preferencesStore?.applyConsentDefaults(
            configurationRepository?.configuration?.cmpId,
            CmpDefaults.defaultCmpSdkVersion(),
            vendorListRepository?.currentVendorList?.tcfPolicyVersion,
            "AA",
            0
        )
        // Stored as 1 when the configuration turns purpose-one treatment on, and 0 otherwise,
        // including when it is missing.
        preferencesStore?.purposeOneTreatment =
            if (configurationRepository?.configuration?.consentDataConfig?.purposeOneTreatment == true) 1 else 0
        initializeConsentManagers(shouldResetManagers = true)
    }

    // -- Private helpers -------------------------------------------------------------------

    private fun initializeConsentManagers(shouldResetManagers: Boolean = false) {
        // Each object is built only when missing or when a reset is forced, so initialize keeps
        // existing managers. The two managers differ only in showPublisherData.
        if (shouldResetManagers || consentManager == null) {
            consentManager = ConsentManager(
                showPublisherData = false,
                context = null,
                databaseManager = localDatabase,
                plSdkClient = vendorListRepository,
                preferencesStore = preferencesStore,
                configurationStorage = configurationRepository,
                consentDataFactory = ConsentDataFactory(),
                consentRequestFactory = ConsentRequestFactory()
            )
        }

        if (shouldResetManagers || secondaryConsentManager == null) {
            secondaryConsentManager = ConsentManager(
                showPublisherData = true,
                context = null,
                databaseManager = localDatabase,
                plSdkClient = vendorListRepository,
                preferencesStore = preferencesStore,
                configurationStorage = configurationRepository,
                consentDataFactory = ConsentDataFactory(),
                consentRequestFactory = ConsentRequestFactory()
            )
        }

        if (shouldResetManagers || plSyncHelper == null) {
            plSyncHelper = ATPConsent(
                vendorListRepository,
                preferencesStore,
                configurationRepository,
                PlSyncConfig()
            )
        }
    }

    /**
     * Each dependency is built only when null, in an order where later ones use earlier ones.
     * Database and local storage come before the vendor services, the vendor list before
     * disclosures, and preferences before configuration. appContext must already be set by
     * initialize, because it is dereferenced with !!.
     */
    private fun initializeDependencies() {
        if (preferencesStore == null) {
            val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext!!)
            val targetPrefs =
                appContext?.applicationContext?.getSharedPreferences(
                    "com.selmemex.mobilesdk.preferences",
                    Context.MODE_PRIVATE
                )
            // Wraps both the app's default preferences and a private, SDK-named preferences file.
            preferencesStore = ConsentPreferences(defaultPrefs, targetPrefs)
        }
        if (localDatabase == null) {
            localDatabase = DatabaseManager(appContext!!)
        }

        if (localStorage == null) {
            localStorage = VendorListLoader(appContext!!)
        }

        if (vendorService == null) {
            // The base URL can be overridden through the consent.vendorsUrl system property.
            val consentClientVendorService =
                ConsentApiClient(System.getProperty("consent.vendorsUrl", "https://vendors.privacymanager.io/v3/"))
            vendorService = TranslationsProvider(consentClientVendorService, localStorage)
        }

        if (vendorListRepository == null) {
            val lrConsentApiClient =
                ConsentApiClient(System.getProperty("consent.vendorsUrl", "https://vendors.privacymanager.io/v3/"))
            val lrPrivacyManagerNetworkProvider = VendorListNetworkProvider(lrConsentApiClient)
            vendorListRepository =
                GvlProvider(lrPrivacyManagerNetworkProvider, localDatabase, localStorage)
        }

        if (disclosureRepository == null) {
            val disclosuresNetworkProvider = VendorNetworkProvider()
            disclosureRepository =
                VendorProvider(
                    disclosuresNetworkProvider,
                    localDatabase,
                    vendorListRepository
                )
        }

        if (configurationRepository == null) {
            // The app id is appended as a path segment: appId "abc" gives the base URL followed by
            // "abc/".
            val configUrl =
                System.getProperty("consent.configUrl", "https://gdpr-wrapper.privacymanager.io/gdpr/") + privacyConfig!!.appId + "/"
            val siteConfigurationClient = ConsentApiClient(configUrl)
            val privacyManagerLocalStorage = ConfigurationStorage(appContext!!)
            configurationRepository =
                ConfigurationStorageHolder(
                    siteConfigurationClient,
                    preferencesStore,
                    privacyManagerLocalStorage,
                    privacyConfig!!
                )
        }
        // Runs last, because the managers take the preferences, database, vendor list and
        // configuration built above.
        initializeConsentManagers()
    }

    /**
     * appIdTime is the epoch milliseconds string fetchConfiguration writes; empty or missing
     * counts as expired. Example: saved "1000" and now 604801001 give a difference of 604800001,
     * which exceeds 604800000, so it returns true.
     */
    private fun isConsentExpired(): Boolean {
        val savedTime = preferencesStore!!.appIdTime
        if (savedTime.isNullOrEmpty()) return true
        return TimeUtils.currentDate().time - savedTime.toLong() > 604800000L
    }

    /**
     * Keeps the field and the stored preference in step, writing 1 or 0.
     */
    private fun setGdprApplies(gdprApplies: Boolean) {
        Logger.debug(
            this,
            "GDPR applies is $gdprApplies"
        )
        this.gdprApplies = gdprApplies
        preferencesStore?.setGdprApplies(if (gdprApplies) 1 else 0)
    }

    private fun startBackgroundTasks() {
        // The privacy checks run on Default at the same time as the audit id step; the daily event
        // follows them.
        startPrivacyChecks()
        // An audit id is generated only when none is stored, so an existing id survives later
        // launches.
        if (preferencesStore?.auditId.isNullOrEmpty()) {
            generateAuditId()
        }
    }

    /**
     * preferencesStore is dereferenced with !!, so this needs initializeDependencies to have run.
     */
    internal fun shouldDisplayConsent(): Boolean {
        val configuration = configurationRepository?.configuration
        return ConsentPromptPolicy.shouldPrompt(configuration, preferencesStore!!)
    }

    internal fun isUserInterfaceSuppressed(): Boolean =
        configurationRepository?.configuration?.suppressUserInterface == true

    private fun registerLifecycleObserver() {
        // Removing first makes repeated registration a no-op instead of a duplicate observer.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(backgroundObserver)
        ProcessLifecycleOwner.get().lifecycle.addObserver(backgroundObserver)
    }

    /**
     * sdkReady is set first so that the refreshConsent started from handleUiVisibility, and any
     * caller reacting to the events, pass the readiness checks. The completion handler is called
     * last, after events and UI handling.
     */
    internal fun onSdkReady() {
        sdkReady = true
        val shouldRequestUI = shouldDisplayConsent()
        dispatchLoadedEvents(shouldRequestUI)
        handleUiVisibility(shouldRequestUI)
        completionHandler?.onComplete(true, null)
    }

    /**
     * LOADED is always dispatched, after the optional TC_LOADED.
     */
    private fun dispatchLoadedEvents(shouldRequestUI: Boolean) {
        if (consentCallback != null) {
            // TC_LOADED is sent only when a TC string is stored and no consent UI is needed.
            // TC_LOADED is not sent without a registered listener.
            if (preferencesStore?.tcString != null && !shouldRequestUI) {
                dispatchEvent(LREvent.TC_LOADED)
            }
        }
        dispatchEvent(LREvent.LOADED)
    }

    /**
     * A needed prompt that is suppressed, set not to display automatically, or set with
     * displayNotice false only emits SHOULD_PRESENT_CONSENT_WALL for the app to handle. Otherwise
     * refreshConsent runs with a no-op callback. A missing configuration makes the == false checks
     * fail, so it takes the refresh path. No prompt dispatches DISABLED.
     */
    internal fun handleUiVisibility(shouldRequestUI: Boolean) {
        Logger.debug(this, "UI should be resurfaced value: $shouldRequestUI")
        if (shouldRequestUI) {
            Logger.debug(
                this,
                "Suppress UI: ${configurationRepository?.configuration?.suppressUserInterface}"
            )
            Logger.debug(
                this,
                "Automatically display consent wall: ${configurationRepository?.configuration?.automaticallyDisplayConsentWall}"
            )
            if (isUserInterfaceSuppressed() ||
                configurationRepository?.configuration?.automaticallyDisplayConsentWall == false ||
                configurationRepository?.configuration?.displayNotice == false
            ) {
                dispatchEvent(LREvent.SHOULD_PRESENT_CONSENT_WALL)
            } else {
                refreshConsent(object : CompletionCallback {
                    override fun onComplete(success: Boolean, error: Error?) = Unit
                })
            }
        } else {
            dispatchEvent(LREvent.DISABLED)
        }
    }

    /**
     * Analytics are sent at most once per calendar day, as needsDailyRefresh decides.
     */
    internal suspend fun dispatchEventsIfNeeded() {
        if (needsDailyRefresh()) {
            sendAnalyticsEvents()
        }
    }

    /**
     * sdkStatus becomes "ERROR" immediately; listeners hear of the error when the Main coroutine
     * runs.
     */
    private fun reportError(error: Error) {
        CoroutineScope(Dispatchers.Main).launch { dispatchErrorCoroutine(error) }
        sdkStatus = "ERROR"
    }

    /**
     * A failed fetch is tolerated while the last successful fetch is not expired, and the cached
     * configuration is used. Example: the fetch fails and appIdTime is empty, so it throws. Both
     * throws report an error first, and refreshConsent turns them into a failed callback.
     */
    internal suspend fun fetchConfiguration() {
        // The updated flag is cleared before fetching, so it stays false whenever this call
        // throws.
        preferencesStore?.setConfigurationUpdated(false)
        val appId = privacyConfig?.appId

        if (appId.isNullOrEmpty()) {
            reportError(Error("No appId provided!"))
            throw IllegalArgumentException("No appId provided!")
        } else {
            Logger.debug(
                this,
                "Fetching configuration..."
            )
            val fetchSuccess = configurationRepository?.fetch() == true
            if (!fetchSuccess && isConsentExpired()) {
                reportError(Error("Failed to validate. Provide valid appId!"))
                throw IllegalArgumentException("Failed to validate. Provide valid appId!")
            } else {
                val configuration = configurationRepository?.configuration
                // Logging follows the configuration and is off when none is available.
                LoggerConfig.setEnabled(configuration?.logging ?: false)
                Logger.debug(
                    this,
                    "Fetching configuration successfully finished"
                )
                // Only a successful fetch renews the saved time, so repeated failures cannot
                // extend the grace period.
                if (fetchSuccess) preferencesStore?.setAppIdTime(TimeUtils.currentDate().time.toString())
            }
        }
    }

    /**
     * The updated flag is cleared first; the result is true only when retrieveGvl reports true,
     * and false when the repository is missing.
     */
    internal suspend fun fetchGlobalVendorList(): Boolean {
        Logger.debug(
            this,
            "Fetching global vendor list..."
        )
        preferencesStore?.setGvlUpdated(false)
        return this.vendorListRepository?.retrieveGvl() == true
    }

    private fun startPrivacyChecks() {
        // LoadSdkStepsCoroutine fetches the configuration before loadSdkStep's GDPR check reads
        // geoTargeting from it. onSdkReady then dispatches events and may start the UI.
        CoroutineScope(Dispatchers.Default).launch {
            LoadSdkCoroutine().run(this)
        }
    }

    /**
     * allCountries true makes GDPR apply without a lookup. Null leaves gdprApplies null and the
     * stored flag untouched. False triggers a geolocation lookup, and a failed lookup makes GDPR
     * apply.
     */
    internal suspend fun checkIfGDPRApplies() {
        // Assigned directly without writing preferences; only the setGdprApplies calls below store
        // the flag.
        gdprApplies = configurationRepository?.configuration?.geoTargeting?.allCountries
        Logger.debug(
            this,
            "GDPR applies from configuration(allCountries): $gdprApplies"
        )
        if (gdprApplies == null) {
            return
        }
        if (gdprApplies!!) {
            setGdprApplies(true)
        } else {
            val geolocationService =
                GeolocationService(ConsentApiClient(System.getProperty("consent.geoUrl", "https://geo.privacymanager.io")))
            val geolocation = geolocationService.fetch()
            if (geolocation != null) {
                Logger.debug(
                    this,
                    "Your country and region is: $geolocation"
                )
                applyGeoTargeting(geolocation)
            } else {
                setGdprApplies(true)
            }
        }
    }

    /**
     * Example: countries ["DE","FR"] and country "DE" give true with includeSelection true and
     * false with includeSelection false. A missing configuration, countries list or selection flag
     * returns early, leaving gdprApplies false from checkIfGDPRApplies and the stored flag
     * unchanged.
     */
    private fun applyGeoTargeting(geolocation: Geolocation) {
        val configuration = configurationRepository?.configuration ?: return
        val geoTargeting = configuration.geoTargeting ?: return
        val countries = geoTargeting.countries ?: return
        val includeSelection = geoTargeting.includeSelection ?: return
        if (includeSelection) {
            setGdprApplies(countries.contains(geolocation.country))
        } else {
            setGdprApplies(!countries.contains(geolocation.country))
        }
    }

    /**
     * AUDIT_ID_CHANGED changes no status field; it only reaches the fired-event coroutine.
     */
    private fun generateAuditId() {
        ConsentIdGenerator().generateAndStore(preferencesStore)
        dispatchEvent(LREvent.AUDIT_ID_CHANGED)
        Logger.debug(this, "Audit id generated.")
    }

    /**
     * Runs on IO with no screen id. A successful result can start a sync on its own, so a
     * giveConsent with data may call runPlSync from both the primary and the secondary path.
     */
    private fun giveSecondaryConsent(consentData: ConsentData?, consentOrigin: EventOrigin?) {
        consentData?.let {
            CoroutineScope(Dispatchers.IO).launch {
                val result = secondaryConsentManager!!.processConsent(
                    getAuditId(),
                    consentData,
                    configurationRepository?.configuration,
                    getLanguageCode(),
                    gdprApplies == true,
                    consentOrigin,
                    null
                )
                if (plSyncHelper!!.mustSendSync(configurationRepository?.configuration) && result) {
                    runPlSync(success = true)
                }
            }
        }
    }

    /**
     * Checks the sync condition again before syncing without a continuation. TC_LOADED is
     * dispatched either way, which sets lastEventName.
     */
    private fun runPlSync(success: Boolean) {
        if (plSyncHelper!!.mustSendSync(configurationRepository?.configuration) && success) {
            syncPreferenceLink(null, PlSyncCallback())
        }
        dispatchEvent(LREvent.TC_LOADED)
    }

    /**
     * A URL is written only when a TC string, a configuration and a preference link configuration
     * are all present; otherwise the stored URL is left unchanged.
     */
    private fun createPreferenceUrl() {
        preferencesStore?.tcString?.let {
            configurationRepository?.configuration?.let { configuration ->
                configuration.preferenceLink?.let { preferenceLink ->
                    preferencesStore!!.setPreferenceURL(
                        PreferenceLinkUrlBuilder.build(
                            privacyConfig!!.appId,
                            preferenceLink
                        )
                    )
                }
            }
        }
    }

    // -- Public getters --------------------------------------------------------------------

    fun getAuditId(): String? = preferencesStore?.auditId

    /**
     * Null when the configuration, its consent data config or its publisher section is missing.
     */
    fun getPublisherConfiguration(): PublisherConfiguration? =
        configurationRepository?.configuration?.consentDataConfig?.publisher

    /**
     * The status getters return what dispatchEvent and reportError last set.
     */
    fun getSdkStatus(): String = sdkStatus
    fun getCmpUiState(): String? = cmpUiState
    fun getLastEventName(): String? = lastEventName
    fun getCmpListener(): Job? = cmpListener

    fun setCmpListener(listener: Job?) {
        cmpListener = listener
    }

    fun getTcString(): String? = preferencesStore?.tcString
    fun isSdkReady(): Boolean = sdkReady
    fun isConsentEnabled(): Boolean = consentEnabled
    fun setConsentEnabled(enabled: Boolean) {
        consentEnabled = enabled
    }
    fun getContext(): Context? = appContext

    /**
     * The subject id becomes the apiKey that syncPreferenceLink requires.
     */
    fun onSdkInitialized(subjectId: String) {
        apiKey = subjectId
    }
    fun regenerateAuditId() = generateAuditId()
    fun getLanguage(): String = getLanguageCode()

    /**
     * Returns null when no disclosure repository has been built.
     */
    suspend fun getVendorDisclosures(vendorId: Int): List<Disclosure>? =
        disclosureRepository?.getDisclosureData(vendorId)

    // -- Extended public API --------------------------------------------------

    suspend fun awaitPreferenceLinkSync(lrPLSyncCallback: PreferenceLinkSyncCallback): PreferenceLinkSyncCallback =
        suspendCoroutine { continuation ->
            syncPreferenceLink(continuation, lrPLSyncCallback)
        }

    /**
     * Accepts String, Int or Long identifiers and stores the type name with the value. The
     * config's identifying value is updated before the save check. A save happens only when the
     * stored id is empty or differs: stored "42" and new Int 42 differ, so "42" is saved as "Int".
     * With no stored id nothing is saved.
     */
    internal suspend fun setPlConfigIdentifyingValue(userIdentifier: Any?, calledFromApi: Boolean = false) {
        if (userIdentifier == null) {
            Logger.error(
                this,
                "Unable to identify user, please add user id value."
            )
            return
        }
        val type = when (userIdentifier) {
            is String -> "String"
            is Int -> "Int"
            is Long -> "Long"
            else -> {
                Logger.error(
                    this,
                    "Unable to identify user - invalid ID type, please add user with String or Number ID."
                )
                return
            }
        }
        val current = preferencesStore?.userId
        privacyConfig?.plConfiguration?.identifyingValue = userIdentifier
        val shouldUpdate = (
            current is String && current.isEmpty() ||
            (current != null && current != userIdentifier)
        )
        if (!shouldUpdate) return
        withContext(Dispatchers.IO) {
            preferencesStore?.saveUserId(userIdentifier.toString(), type)
        }
        // Without calledFromApi this passes false, so handleUiVisibility dispatches DISABLED
        // instead of prompting.
        handleUiVisibility(calledFromApi && shouldDisplayConsent())
    }

    /**
     * A missing default time counts as 0; the decision itself is made by
     * ConsentUtils.isConsentValid.
     */
    fun isConsentValid(): Boolean {
        val timeDefault = preferencesStore?.getTimeDefault() ?: 0L
        val tcString = preferencesStore?.tcString
        val storedConsentValue = preferencesStore?.getStoredConsentValue()
        return ConsentUtils.isConsentValid(timeDefault, tcString, storedConsentValue)
    }

    /**
     * The continuation is handed to PlSdkInitCallback; an exception from init is logged and
     * rethrown as PlSdkInitializationException.
     */
    suspend fun initializePlSdk(apiKey: String?): Boolean = suspendCoroutine { continuation ->
        val context = appContext
        if (context != null) {
            try {
                PlSdkInitializer.init(context, PlSdkInitCallback(apiKey.orEmpty(), continuation))
            } catch (ex: Exception) {
                Logger.error(this, "PL SDK initialization failed with an error:${ex.localizedMessage}")
                throw PlSdkInitializationException(
                    "PL SDK initialization failed with an error:${ex.localizedMessage}"
                )
            }
        }
    }

    // -- User interface and silent update steps --------------------------------------------

    suspend fun CoroutineScope.presentUserInterface(completionCallback: CompletionCallback, isForceRedirection: Boolean) {
        // Before readiness the callback gets failure and no UI is started.
        if (!isSdkReady()) {
            completionCallback.onComplete(
                false, com.selmemex.mobilesdk.Error(
                    "Not able to present UI, until SDK is ready."
                )
            )
            return
        }

        // Guards against stacking a second consent screen while one is marked as presented.
        if (isConsentEnabled()) {
            Logger.d(
                this, "UI already presented."
            )
            dispatchEvent(LREvent.USERINTERFACE_ALREADY_PRESENTED)
            return
        }

        // With forced redirection and UI not suppressed, the preference link sync is awaited on IO
        // before the screen opens. A failure is only logged and does not stop the UI.
        try {
            withContext(Dispatchers.IO) {
                if (isForceRedirection && !isUserInterfaceSuppressed()) {
                    awaitPreferenceLinkSync(object : PreferenceLinkSyncCallback {
                        override fun onSyncResult(
                            data: PLSubjectData?,
                            status: PLSynchronizationStatus,
                            error: com.selmemex.mobilesdk.Error?
                        ) {
                            // No need to collect any data
                        }
                    })
                }
            }
        } catch (e: Exception) {
            Logger.e(
                this, "Syncing consent data failed with an error: " + e.localizedMessage
            )
        }

        // Storage is rebuilt only when the stored consent is still valid.
        if (isConsentValid()) {
            consentManager?.recreateStorage()
        }

        // Checked again after the suspension above, so the flag is set and the activity started
        // only once.
        if (!isConsentEnabled()) {
            setConsentEnabled(true)

            val intent = Intent(getContext(), ParentHomeScreen::class.java)
            // NEW_TASK is needed because the activity is started from the application context
            // rather than an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            getContext()!!.startActivity(intent)
        }

        // CMP_UI_SHOWN sets cmpUiState to "VISIBLE" before the caller hears success.
        dispatchEvent(LREvent.CMP_UI_SHOWN)
        completionCallback.onComplete(true, null)
    }

    /**
     * Clears existing consent before saving the new user id, so nothing stored for the previous
     * user remains. The sync is awaited only when suppressDialog is true and the UI is not
     * suppressed.
     */
    suspend fun setPlConfigCoroutine(value: Any, identifierType: String, suppressDialog: Boolean) {
        resetConsentData()
        preferencesStore?.saveUserId(value.toString(), identifierType)
        if (suppressDialog && !isUserInterfaceSuppressed()) {
            awaitPreferenceLinkSync(object : PreferenceLinkSyncCallback {
                override fun onSyncResult(
                    data: PLSubjectData?,
                    status: PLSynchronizationStatus,
                    error: com.selmemex.mobilesdk.Error?
                ) {
                    // No need to collect any data
                }
            })
        }
    }


    /**
     * A sync callback that ignores every result, for steps that need a callback but no data.
     */
    internal class UpdateDataCallback : PreferenceLinkSyncCallback {
        override fun onSyncResult(
            data: PLSubjectData?,
            status: PLSynchronizationStatus,
            error: com.selmemex.mobilesdk.Error?
        ) {
            // No need to collect any data
        }
    }

    /**
     * Delegates the vendor list change check to the repository, with current preferences and
     * configuration.
     */
    suspend fun updateDataPlSyncCoroutine() {
        vendorListRepository?.checkIfGvlIsChanged(preferencesStore, configurationRepository?.configuration)
    }

    /**
     * Delegates the audit log check to the database; does nothing when no database exists.
     */
    suspend fun updateDataDatabaseCoroutine(){
        localDatabase?.checkIfAuditLogsEmpty()
    }

    /**
     * Sends analytics only if the daily check says they are due.
     */
    suspend fun updateDataSyncCoroutine(){
        dispatchEventsIfNeeded()
    }

    /**
     * Can throw IllegalArgumentException like fetchConfiguration itself.
     */
    suspend fun updateDataConfigCoroutine(){
        fetchConfiguration()
    }

    /**
     * Returns false when the vendor list could not be retrieved or no repository exists.
     */
    suspend fun updateDataGvlCoroutine(): Boolean{
        return fetchGlobalVendorList()
    }
}
