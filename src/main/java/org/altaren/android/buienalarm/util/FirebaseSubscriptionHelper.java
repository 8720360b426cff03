/*
 * Renews a location's notification subscriptions, either for every stored location at once or for
 * a single location an hour later. subscribeToAllTopics walks the locations from the database and
 * calls subscribeToNotifications on each. It can limit this to locations whose silence time has
 * run out. The delayed path comes in two forms. scheduleResubscribe queues a WorkManager job that
 * ResubscriptionWorker runs, and scheduleResubscribeAlarm sets an AlarmManager broadcast that
 * RenewSubscriptionReceiver handles. Both forms carry the location id under the key "location_id"
 * and end in the same step: look up the location and subscribe it.
 */
package org.altaren.android.buienalarm.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.altaren.android.buienalarm.BuienalarmApplication;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;

import timber.log.Timber;

public class FirebaseSubscriptionHelper {

    /**
     * Chooses whether subscribeToAllTopics renews every location or only those whose silence time
     * after the last notification has passed.
     */
    public enum ForceType {
        FORCE_ALWAYS,
        FORCE_ONLY_WHEN_SILENCE_TIME_EXPIRED
    }

    public static void subscribeToAllTopics(Context context, ForceType forceType) {
        BuienalarmDatabase database = BuienalarmDatabase.getInstance(context);

        for (Location location : database.getAllLocationsWithoutFakeDynamicLocation())
            switch (forceType) {
                case FORCE_ONLY_WHEN_SILENCE_TIME_EXPIRED:
                    // A location that was never notified counts as expired. Otherwise the elapsed
                    // time must be strictly greater than Location.SILENCE_TIME_MILLIS, so a
                    // location sitting exactly at the limit is skipped.
                    if (location.getTimeOfLastNotification() == null
                            || System.currentTimeMillis() - location.getTimeOfLastNotification().getTime() > Location.SILENCE_TIME_MILLIS)
                        location.subscribeToNotifications();
                    break;
                case FORCE_ALWAYS:
                // FORCE_ALWAYS, and any value that falls through to default, subscribe the
                // location unconditionally.
                default:
                    location.subscribeToNotifications();
            }
    }

    public static void scheduleResubscribe(Context context, long locationId) {
        final Data data = new Data.Builder()
                .putLong(ResubscriptionWorker.EXTRA_LOCATION_ID, locationId)
                .build();
        // The tag is filled with the id, so location 7 gets the tag LOCATION_7. The work runs no
        // earlier than 60 minutes after it is enqueued.
        final WorkRequest workRequest = new OneTimeWorkRequest.Builder(FirebaseSubscriptionHelper.ResubscriptionWorker.class)
                .setInputData(data)
                .addTag(String.format(Locale.getDefault(), FirebaseSubscriptionHelper.ResubscriptionWorker.TAG_RESUBSCRIPTION, locationId))
                .setInitialDelay(60, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    public static class ResubscriptionWorker extends Worker {

        static final String EXTRA_LOCATION_ID = "location_id";
        private static final String TAG_RESUBSCRIPTION = "LOCATION_%d";

        public ResubscriptionWorker(Context context, WorkerParameters workParams) {
            super(context, workParams);
        }

        @Override
        public ListenableWorker.Result doWork() {
            // A request without an id reads as -1 and fails the work. An id that no longer maps to
            // a location still returns success, so that work is not retried.
            long locationId = getInputData().getLong(EXTRA_LOCATION_ID, -1L);
            if (locationId == -1L)
                return ListenableWorker.Result.failure();

            BuienalarmDatabase db = BuienalarmDatabase.getInstance(BuienalarmApplication.getContext());
            Location location = db.getLocation(locationId);

            if(location != null) {
                // The id list is built only for the debug log, for example "3, 5, 9, " with a
                // trailing separator.
                List<Location> allLocations = db.getAllLocationsWithoutFakeDynamicLocation();
                StringBuilder stringBuilder = new StringBuilder();
                for (Location loc: allLocations) {
                    stringBuilder.append(loc.getId()).append(", ");
                }
                Timber.d("Looking for %d and finding %s", locationId, stringBuilder.toString());
                Timber.d("Resubscribing to topics %s", location.getQuadindices().toString());
                location.subscribeToNotifications();
            }

            return ListenableWorker.Result.success();
        }

    }

    public static void scheduleResubscribeAlarm(long locationId) {
        final AlarmManager am = (AlarmManager) BuienalarmApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        final Intent i = new Intent(FirebaseSubscriptionHelper.RenewSubscriptionReceiver.ACTION_RESUBSCRIBE,
                null, BuienalarmApplication.getContext(), FirebaseSubscriptionHelper.RenewSubscriptionReceiver.class);
        i.putExtra(RenewSubscriptionReceiver.EXTRA_LOCATION_ID, locationId);

        // FLAG_CANCEL_CURRENT, together with the location id as request code, means a new call for
        // the same location replaces that location's earlier pending alarm instead of adding a
        // second one.
        final int pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        final PendingIntent pIntent = PendingIntent.getBroadcast(BuienalarmApplication.getContext(), (int) locationId, i,
                pendingIntentFlags);
        final long time = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(60);
        if (am != null) {
            // Below Android 12 the alarm fires at the exact time. From Android 12 on,
            // setAndAllowWhileIdle lets the system defer it. Both calls still wake the device from
            // idle.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pIntent);
            else
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pIntent);
        }
    }

    public static class RenewSubscriptionReceiver extends BroadcastReceiver {
        public static final String ACTION_RESUBSCRIBE = String.format("%s.%s", "org.altaren.android.drops", "ACTION_RESUBSCRIBE");
        public static final String EXTRA_LOCATION_ID = "location_id";

        @Override
        public void onReceive(Context context, Intent i) {
            Bundle extras = i.getExtras();
            // A missing extra reads as 0, which is then looked up like any other id.
            long locationId = extras.getLong(EXTRA_LOCATION_ID);

            BuienalarmDatabase db = BuienalarmDatabase.getInstance(BuienalarmApplication.getContext());
            Location location = db.getLocation(locationId);

            if(location != null) {
                List<Location> allLocations = db.getAllLocationsWithoutFakeDynamicLocation();
                StringBuilder stringBuilder = new StringBuilder();
                for (Location loc: allLocations) {
                    stringBuilder.append(loc.getId()).append(", ");
                }
                Timber.d("Looking for %d and finding %s", locationId, stringBuilder.toString());
                Timber.d("Resubscribing to topics %s", location.getQuadindices().toString());
                location.subscribeToNotifications();
            }
        }
	}
}
