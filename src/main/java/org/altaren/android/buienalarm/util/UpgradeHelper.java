/*
 * Runs one-time migrations when the version recorded in preferences is older than 449, then
 * records 449. processUpgrade assumes version 192 for old installs that have the dynamic-location
 * option but no recorded version. It migrates the map type preference to a map style for versions
 * up to 323. It then configures Firebase Remote Config, subscribes to all topics through
 * FirebaseSubscriptionHelper and broadcasts a widget update inside the app. A fresh install, with
 * version 0 and no legacy option, skips all of this.
 */
package org.altaren.android.buienalarm.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.altaren.android.buienalarm.R;

import logging.AppLog;

public class UpgradeHelper {
    private Context context;

    public UpgradeHelper(final Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the migration block ran; the caller can use this to react to an
     * upgrade.
     */
    public boolean processUpgrade() {
        boolean isUpgradeDetected = false;
        AppLog.debug("Running checks for upgrade");

        // The version checks below read through this instance, while the legacy option and map
        // preferences are read directly from the same default preferences.
        PreferencesHelper prefs = PreferencesHelper.getInstance(context);

        // Determine version from which the user is coming (if first install of new versions: see if the option checkbox_use_dynamic_location exists)
        if (PreferenceManager.getDefaultSharedPreferences(context).contains("checkbox_use_dynamic_location") && prefs.getInstalledVersion() == 0)
            prefs.setInstalledVersion(192);

        // Do upgrade if installed version != 0
        if (prefs.getInstalledVersion() != 0 && prefs.getInstalledVersion() < 449) {
            // A stored 300 sets this flag, runs the map-style migration because 300 <= 323, and
            // then runs every step below. A stored 449 or higher, or 0, skips straight to
            // recording 449.
            isUpgradeDetected = true;
            // Do upgrades:
            if (prefs.getInstalledVersion() <= 323) {
                // Migrate the map type preference to the map style preference
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing map type reads as an empty string, which matches no case and falls
                // through to hybrid.
                String mapTypeValue = sp.getString(context.getString(R.string.preference_key_map_type), "");
                // Comparisons ignore case. Default and map both become the map style; satellite
                // and any unrecognized value become hybrid.
                if (mapTypeValue.equalsIgnoreCase(context.getString(R.string.maptype_default))) {
                    sp.edit().putString(context.getString(R.string.preference_key_map_style), context.getString(R.string.map_style_map)).apply();
                } else if (mapTypeValue.equalsIgnoreCase(context.getString(R.string.maptype_map))) {
                    sp.edit().putString(context.getString(R.string.preference_key_map_style), context.getString(R.string.map_style_map)).apply();
                } else if (mapTypeValue.equalsIgnoreCase(context.getString(R.string.maptype_satellite))) {
                    sp.edit().putString(context.getString(R.string.preference_key_map_style), context.getString(R.string.map_style_hybrid)).apply();
                } else {
                    sp.edit().putString(context.getString(R.string.preference_key_map_style), context.getString(R.string.map_style_hybrid)).apply();
                }
            }

            // Configure remote config
            com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(21600L)
                    .build();
            // The minimum fetch interval is 21600 seconds, six hours.
            com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // Defaults come from the remote_config_defaults XML resource.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            if (mFirebaseRemoteConfig.getString("api_sources").isEmpty()) {
                // activate is called only when api_sources reads as empty, making the most
                // recently fetched values active.
                mFirebaseRemoteConfig.activate();
            }

            // FORCE_ALWAYS is passed so the subscription runs on every upgrade.
            FirebaseSubscriptionHelper.subscribeToAllTopics(context, FirebaseSubscriptionHelper.ForceType.FORCE_ALWAYS);

            AppLog.info("Sending intent to app widgets");
            Intent intent = new Intent();
            // The receiving component must filter on this exact action string.
            intent.setAction("org.altaren.android.drops.intent.action.UPDATE_WIDGET");
            intent.setPackage(context.getPackageName()); // limit the broadcast to this app
            context.sendBroadcast(intent);
        }
        // Written even when no upgrade ran, so every later call finds 449 and returns false.
        prefs.setInstalledVersion(449);
        return isUpgradeDetected;
    }
}
