package com.selmemex.mobilesdk.ui.activity

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import callbacks.CompletionCallback
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.UiConfig
import consent.ConsentManager
import consent.ConsentState
import kotlin.jvm.internal.Ref.BooleanRef
import logging.Logger
import provider.ConsentDataProvider
import translations.TranslationsProvider

class ParentHomeScreen : AppCompatActivity() {

    private var denyFirstState: Boolean = true
    private var fullStateActive: Boolean = true

    private var headerVisible: Boolean = true

    /**
     * A missing header logo URL yields null without attempting a load.
     */
    private suspend fun headerLogoBitmap(uiConfig: UiConfig): Bitmap? =
        uiConfig.headerLogoUrl?.run {
            loadHeaderLogo(this)
        }

    private suspend fun saveAndExitGetConsent(consentData: ConsentData, originScreen: Int) {
        ConsentManager.giveConsent(ExitActionCallback(this), consentData, originScreen, EventOrigin.MANAGER)
    }

    private suspend fun userClickedAccept(originScreen: Int) {
        ConsentManager.giveConsentWithoutData(AcceptAllCallback(), originScreen, EventOrigin.MANAGER)
    }

    private suspend fun userClickedDeny(originScreen: Int) {
        ConsentManager.revokeAll(DenyAllCallback(), originScreen, EventOrigin.MANAGER)
    }

    /**
     * Configuration and vendor list arrive separately. Each callback sets its own flag and
     * refreshes only if the other flag is already set, so the screen refreshes once both have
     * loaded, from whichever callback arrives second.
     */
    class ConfigurationCallback(
        private val configurationLoaded: BooleanRef,
        private val homeScreen: ParentHomeScreen,
        private val vendorListLoaded: BooleanRef
    ) : callbacks.ConfigurationCallback {

        override fun onConfigurationReceived(
            configuration: Configuration?,
            error: Error?
        ) {
            // On failure the loaded flag stays false, so the vendor list callback will not refresh
            // the screen either.
            if (configuration == null) {
                Logger.logError(this, "Get configuration error: $error")
                return
            }
            configurationLoaded.element = true
            ConsentState.publisherConfig = ConsentDataProvider.getPublisherConfiguration()
            ConsentState.configuration = configuration
            ConsentState.uiConfig = homeScreen.buildUiConfigFor(homeScreen.isDarkMode, configuration.uiConfig)
            ConsentState.langLocalization = TranslationsProvider.buildLangLocalization(ConsentState.currentLanguage, configuration)
            ConsentState.initPublisherFlags()
            // Comparing with false makes a missing config, UI config or flag count as visible;
            // only an explicit false hides.
            homeScreen.fullStateActive = configuration.uiConfig?.globalUiConfig?.rejectAllFirstLayerVisibility != false
            homeScreen.denyFirstState = configuration.uiConfig?.globalUiConfig?.rejectAllSecondLayerVisibility != false
            homeScreen.headerVisible = configuration.uiConfig?.globalUiConfig?.backToNoticeVisibility != false
            // Only an explicit false disables the back dialog; null or true leaves it as it was.
            if (configuration.displayNotice == false) homeScreen.backDialogEnabled = false

            // The screen is refreshed only once the vendor list has arrived as well
            if (vendorListLoaded.element) {
                homeScreen.refreshScreen()
            }
        }
    }

    class VendorListCallback(
        private val vendorListLoaded: BooleanRef,
        private val configurationLoaded: BooleanRef,
        private val homeScreen: ParentHomeScreen
    ) : callbacks.VendorListCallback {
        override fun onVendorListReceived(vendorList: VendorList?, error: Error?) {
            vendorList?.let {
                // The flag is set before checking the configuration flag, so a configuration
                // arriving later still sees it.
                vendorListLoaded.element = true
                ConsentState.vendorList = it
                ConsentState.initConsentVendors()

                // The screen is refreshed only once the configuration has arrived as well
                if (configurationLoaded.element) {
                    homeScreen.refreshScreen()
                }
            } ?: run {
                Logger.logError(this, "Get globalVendorList error: $error")
            }
        }
    }

    /**
     * Events are dispatched whether or not the consent change succeeded.
     */
    class AcceptAllCallback : CompletionCallback {
        override fun onConsentChanged(success: Boolean, error: Error?) {
            ConsentManager.dispatchEvent(LREvent.ACCEPT_ALL_BUTTON_CLICKED)
            ConsentManager.dispatchEvent(LREvent.USER_ACTION_COMPLETE)
        }
    }

    class DenyAllCallback : CompletionCallback {
        override fun onConsentChanged(success: Boolean, error: Error?) {
            ConsentManager.dispatchEvent(LREvent.DENY_ALL_BUTTON_CLICKED)
            ConsentManager.dispatchEvent(LREvent.USER_ACTION_COMPLETE)
        }
    }

    class ExitActionCallback(private val homeScreen: ParentHomeScreen) : CompletionCallback {
        override fun onConsentChanged(success: Boolean, error: Error?) {
            // A close request takes precedence over save and exit; if neither is set, only
            // USER_ACTION_COMPLETE is sent.
            when {
                homeScreen.isCloseRequested -> ConsentManager.dispatchEvent(LREvent.EXIT_BUTTON_CLICKED)
                homeScreen.isSaveAndExitConfirmed -> ConsentManager.dispatchEvent(LREvent.SAVE_AND_EXIT_BUTTON_CLICKED)
            }
            ConsentManager.dispatchEvent(LREvent.USER_ACTION_COMPLETE)
        }
    }
}
