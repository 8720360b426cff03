/*
 * Wraps the LRPrivacyManager consent SDK. initializePrivacyConsent configures it from a bundled
 * JSON asset, registers this object for its events and sets the UI language. The query methods
 * read the SDK's stored consent data, and every purpose counts as not allowed until that data
 * exists. SDK events mark when the consent UI was shown, and post TcfFrameworkLoadedEvent on the
 * EventBus when the SDK loads or the user finishes. getTargetingParameters combines the consent
 * type, the ad flags and the app version; AnalyticsHelper reads its TCFconsent value.
 */
package org.altaren.android.buienalarm.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.selmemex.mobilesdk.LRPrivacyManager;
import com.selmemex.mobilesdk.LRPrivacyManagerConfig;
import com.selmemex.mobilesdk.events.LREvent;
import com.selmemex.mobilesdk.model.ConsentData;
import com.selmemex.mobilesdk.model.configuration.Configuration;

import org.greenrobot.eventbus.EventBus;

import listeners.ConsentChangeCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.altaren.android.buienalarm.event.TcfFrameworkLoadedEvent;

public class ConsentHelper implements ConsentChangeCallback {
    static ConsentHelper instance;

    /**
     * Set once the consent UI has been shown and never cleared. AnalyticsHelper reads it to label
     * consent as "new" or "old".
     */
    public boolean hasUserSeenTCFSettingsScreen = false;

    public static ConsentHelper getSharedInstance() {
        if (instance == null) {
            instance = new ConsentHelper();
        }
        return instance;
    }

    /**
     * Ready event handling
     */
    @Override
    public void eventFired(LREvent lrEvent) {
        switch (lrEvent) {
            // Showing the UI only records the flag and posts no event.
            case CMP_UI_SHOWN: {
                hasUserSeenTCFSettingsScreen = true;
                return;
            }

            case LOADED:
            case USER_ACTION_COMPLETE: {
                EventBus.getDefault().post(new TcfFrameworkLoadedEvent());
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void didReceiveError(com.selmemex.mobilesdk.Error error) {

    }

    public HashMap<String, Object> getTargetingParameters() {
        HashMap<String, Object> targetingParameters = new HashMap<>();

        switch (getConsentType()) {
            case CONSENT_FULL: {
                targetingParameters.put("TCFconsent", "full");
                break;
            }
            case CONSENT_NONE: {
                targetingParameters.put("TCFconsent", "no consent");
                break;
            }
            case CONSENT_PARTIAL: {
                targetingParameters.put("TCFconsent", "partial");
                break;
            }
            default:
                targetingParameters.put("TCFconsent", "unknown");
                break;
        }

        targetingParameters.put("TCFPAads", hasPersonalizedAds() ? "Yes" : "No");
        targetingParameters.put("TCFNPAads", hasNonPersonalizedAds() ? "Yes" : "No");
        // Formats the fixed version and build number as "4.8.0 (449)".
        targetingParameters.put("app_version", String.format("%s (%d)", "4.8.0", 449));

        return targetingParameters;
    }

    /**
     * Counts how many of purposes 1 to 10 are allowed: 0 gives none, all 10 give full, and
     * anything else gives partial. For example, only 1, 3 and 4 allowed gives 3, which is partial.
     */
    private ConsentType getConsentType() {
        int numberOfAnsweredPurposes = 0;
        int[] purposesToCheck = new int[]{
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
                10
        };

        for (int index = 0; index < purposesToCheck.length; index++) {
            if (isPurposeAllowed(purposesToCheck[index])) {
                numberOfAnsweredPurposes++;
            }
        }

        if (numberOfAnsweredPurposes == 0)
            return ConsentType.CONSENT_NONE;
        else if (numberOfAnsweredPurposes == 10)
            return ConsentType.CONSENT_FULL;
        else
            return ConsentType.CONSENT_PARTIAL;
    }

    /**
     * The buffer is sized from available() and filled with one read. If the asset cannot be opened
     * or read, the method returns null.
     */
    private final byte[] loadConfigurationAsset(Context context) {
        try {
            AssetManager assetManager = context.getResources().getAssets();
            InputStream inputStream = assetManager.open("gdpr-mobile-selmemex.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            return buffer;
        } catch (IOException e) {
            // Nothing to do here
        }
        return null;
    }

    public void initializePrivacyConsent(Context applicationContext) {
        initializePrivacyConsent(applicationContext, false);
    }

    /**
     * The SDK is configured, given this callback and the language, and then initialized. The
     * settings screen opens only after a successful initialize and only when requested. An
     * IOException from building the Configuration is logged and stops setup.
     */
    public void initializePrivacyConsent(Context applicationContext, boolean shouldDisplaySettings) {
        try {
            byte[] configuration = loadConfigurationAsset(applicationContext);

            Configuration config = new Configuration(configuration);
            LRPrivacyManagerConfig selmeMexConfiguration = new LRPrivacyManagerConfig("YOUR_SELMEMEX_APP_ID",
                    config,
                    null);

            LRPrivacyManager consentDataProvider = LRPrivacyManager.INSTANCE;

            consentDataProvider.configure(selmeMexConfiguration);

            // Listen to events
            consentDataProvider.setConsentCallback(this);

            // Set the language of the consent UI
            consentDataProvider.setLanguageCode(Locale.getDefault().getLanguage());
            consentDataProvider.initialize(applicationContext, (wasSucceeded, error) -> {
                if (wasSucceeded) {
                    if (shouldDisplaySettings) {
                        showSettingsScreen();
                    }
                } else {
                    timber.log.Timber.d(error.toString());
                }
            });
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Consent counts as answered once the SDK holds any TC string.
     */
    public boolean hasConsentRequestBeenAnswered() {
        String consentString = LRPrivacyManager.INSTANCE.getTcString();
        return (consentString != null);
    }

    /**
     * Personalised ads require purposes 1, 3 and 4 all to be allowed.
     */
    public boolean hasPersonalizedAds() {
        boolean hasPurpose1Consent = isPurposeAllowed(1);
        boolean hasPurpose3Consent = isPurposeAllowed(3);
        boolean hasPurpose4Consent = isPurposeAllowed(4);

        return (hasPurpose1Consent && hasPurpose3Consent && hasPurpose4Consent);
    }

    /**
     * Non-personalised ads need purpose 1 without the full personalised set. The two flags are
     * therefore never both true, and both are false without purpose 1.
     */
    public boolean hasNonPersonalizedAds() {
        boolean hasPurpose1Consent = isPurposeAllowed(1);

        return (hasPurpose1Consent && !hasPersonalizedAds());
    }

    public void showSettingsScreen() {
        LRPrivacyManager.INSTANCE.presentUserInterface((boolean success, com.selmemex.mobilesdk.Error error) -> {
            onSettingsResult(success, error);
        });
    }

    private static void onSettingsResult(boolean wasSucceeded, com.selmemex.mobilesdk.Error error) {
    }

    /**
     * With no consent data yet, every purpose is treated as not allowed.
     */
    private boolean isPurposeAllowed(int id) {
        ConsentData consentData = LRPrivacyManager.INSTANCE.getConsentData();
        if (consentData != null) {
            return consentData.getPurposesAllowed().contains(id);
        }
        return false;
    }

    enum ConsentType {
        CONSENT_UNKNOWN,
        CONSENT_NONE,
        CONSENT_PARTIAL,
        CONSENT_FULL,
    }
}
