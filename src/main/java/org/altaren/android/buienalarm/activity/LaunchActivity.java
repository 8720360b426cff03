/*
 * Entry activity that installs the splash screen, refreshes topic subscriptions at most every two
 * days, tags Crashlytics with the locale, and then routes the user. Routing waits on a chain of
 * remote-config steps: apply settings, set defaults, then fetch and activate. When the fetch
 * completes, whether it succeeded or failed, handleRemoteConfigResult runs the upgrade check. It
 * then starts either the first-run flow or MainActivity.
 */
package org.altaren.android.buienalarm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logging.AppLog;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.util.FirebaseSubscriptionHelper;
import org.altaren.android.buienalarm.util.PreferencesHelper;
import org.altaren.android.buienalarm.util.UpgradeHelper;

import preference.PreferenceProvider;

import splash.SplashScreenHelper;

public class LaunchActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    /**
     * Runs when the fetch completes, on success or failure, so navigation happens either way.
     */
    private void handleRemoteConfigResult(Task<Boolean> task) {
        if (task.isSuccessful()) {
            boolean updated = task.getResult();
            AppLog.debug("Firebase Remote Config update %s", updated ? "successful" : "failed");
        } else {
            AppLog.debug("Firebase Remote Config task failed");
        }

        UpgradeHelper upgradeHelper = new UpgradeHelper(this);
        // The upgrade runs before the first-launch check, and a true result sends the user to
        // MainActivity even when the first-launch flag is set.
        boolean didUpgrade = upgradeHelper.processUpgrade();

        if (PreferencesHelper.getInstance(this).getIsFirstLaunch() && !didUpgrade) {
            // User is using the app for the first time, show first run screen.
            Intent firstRunIntent = new Intent(this, FirstRunActivity.class);
            startActivity(firstRunIntent);
            finish();
        } else {
            // -1 means there is no location extra, so only an id the launching intent carried is
            // forwarded; a real id of -1 would be dropped.
            long locationId = getIntent().getLongExtra("location_id", -1);
            Intent startIntent = new Intent(this, MainActivity.class);
            if (locationId != -1) {
                startIntent.putExtra("location_id", locationId);
            }

            if (getIntent().hasExtra(EXTRA_CONTENT)) {
                startIntent.putExtra(EXTRA_CONTENT, getIntent().getStringExtra(EXTRA_CONTENT));
            }

            if (getIntent().hasExtra(EXTRA_TITLE)) {
                startIntent.putExtra(EXTRA_TITLE, getIntent().getStringExtra(EXTRA_TITLE));
            }
            startActivity(startIntent);
            finish();
        }
    }

    /**
     * The previous task is ignored, so the fetch runs whether setting defaults succeeded or
     * failed.
     */
    private Task<Boolean> fetchAndHandleConfig(FirebaseRemoteConfig mFirebaseRemoteConfig, Task<Void> task) {
        return mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this::handleRemoteConfigResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SplashScreenHelper.install(this);
        super.onCreate(savedInstanceState);

        // every 2 days, update the subscription to topics
        SharedPreferences prefs = PreferenceProvider.getSharedPreferences(this);
        long lastSyncTime = prefs.getLong("last_location_sync_time", 0);
        long now = System.currentTimeMillis();
        // toDays truncates, so 47 hours gives 1 and is skipped while 50 hours gives 2 and
        // refreshes. On first launch lastSyncTime is 0, so the gap is far over two days and only
        // the timestamp is stored.
        if (TimeUnit.MILLISECONDS.toDays(now - lastSyncTime) >= 2) {
            if (lastSyncTime != 0) {
                // only if it's not a first launch, update the topic subscriptions
                FirebaseSubscriptionHelper.subscribeToAllTopics(this, FirebaseSubscriptionHelper.ForceType.FORCE_ALWAYS);
            }

            prefs.edit().putLong("last_location_sync_time", now).apply();
        }

        // include locale in Crashlytics data with each crash report
        FirebaseCrashlytics.getInstance().setCustomKey("locale", Locale.getDefault().toString());

        // Remote Config setup
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The one-second fetch timeout limits how long routing waits for the network.
        FirebaseRemoteConfigSettings configSettings = (new FirebaseRemoteConfigSettings.Builder())
                .setMinimumFetchIntervalInSeconds(21600) // 6 hours
                .setFetchTimeoutInSeconds(1)
                .build();
        // continueWithTask runs each step once the previous task completes, even if it failed, so
        // defaults and the fetch still happen when applying settings fails.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings).continueWithTask((task) -> setRemoteConfigDefaults(mFirebaseRemoteConfig, task)).continueWithTask((l) -> fetchAndHandleConfig(mFirebaseRemoteConfig, l));
    }

    private static Task<Void> setRemoteConfigDefaults(FirebaseRemoteConfig conf, Task<Void> _task) {
        return conf.setDefaultsAsync(R.xml.remote_config_defaults);
    }
}
