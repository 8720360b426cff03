/*
 * On any broadcast it receives, restarts location monitoring when the dynamic location is enabled
 * and has notifications on, then reconfigures Firebase Remote Config. The config work is a chain
 * of Tasks: apply fetch settings, then load the XML defaults, then fetch and activate. The
 * completion handler logs the outcome, calls FirebaseSubscriptionHelper with FORCE_ALWAYS and
 * triggers a graph widget update. onReceive returns once the chain is started, not when it
 * finishes.
 */
package org.altaren.android.buienalarm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import logging.AppLog;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.location.LocationManager;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.util.FirebaseSubscriptionHelper;
import org.altaren.android.buienalarm.widget.GraphAppWidgetProvider;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //see if we need to restart location updates...
        try {
            // Any exception here is reported to Crashlytics and swallowed, so the Remote Config
            // setup below still runs.
            BuienalarmDatabase db = BuienalarmDatabase.getInstance(context);
            if (db.getIsDynamicLocationEnabled()) {
                if (db.getDynamicLocation().getAreNotificationsEnabled()) {
                    LocationManager.getInstance().startMonitoringLocationChanges();
                    AppLog.log("Restarting location updates");
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // 21600 seconds allows at most one fetch every six hours, and each fetch times out after 2
        // seconds.
        final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(21600L)
                .setFetchTimeoutInSeconds(2L)
                .build();

        // continueWithTask runs its step when the previous task completes, whether it succeeded or
        // failed, and the lambdas ignore that task, so defaults and fetch are attempted even if an
        // earlier step failed.
        config.setConfigSettingsAsync(settings)
                // Handle defaults
                .continueWithTask(task -> applyDefaults(config, task))
                .continueWithTask(task -> fetchRemoteConfig(config, context, task));

    }

    //Applies defaults
    private static Task applyDefaults(FirebaseRemoteConfig config, Task task) {
        return config.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    //runs the remote config task and handles its result
    private static Task fetchRemoteConfig(FirebaseRemoteConfig config, Context context, Task task) {
        return config.fetchAndActivate()
                .addOnCompleteListener(fetchTask -> handleConfigResult(context, fetchTask));
    }

    //logs the config result, re-subscribes to all topics and updates the widgets
    private static void handleConfigResult(Context context, Task fetchTask) {
        // getResult is the Boolean from fetchAndActivate, so "failed" is logged when it is false
        // even though the task itself succeeded.
        if (fetchTask.isSuccessful()) {
            AppLog.log("Firebase Remote Config update %s", ((Boolean) fetchTask.getResult()).booleanValue() ? "successful" : "failed");
        } else {
            AppLog.log("Firebase Remote Config task failed");
        }
        // Runs after every fetch outcome, successful or not.
        FirebaseSubscriptionHelper.subscribeToAllTopics(context, FirebaseSubscriptionHelper.ForceType.FORCE_ALWAYS);
        GraphAppWidgetProvider.triggerUpdate(context);
    }
}
