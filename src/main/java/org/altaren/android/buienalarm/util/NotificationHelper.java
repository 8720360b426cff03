/*
 * Builds and posts notifications for precipitation alerts and plain text messages, and registers
 * the notification channels they use. A precipitation notice first needs a title. Static locations
 * use their own title, while other locations go through GeocoderHelper with this object as
 * listener; both geocoder callbacks end in showLocationNotification. showNotification then chooses
 * sound, vibration and light from shared preferences and adds a tap action that opens
 * MainActivity. A text notification without a location is posted only when no activity is visible;
 * otherwise an EventBus event asks the UI to show a dialog.
 */
package org.altaren.android.buienalarm.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import org.altaren.android.buienalarm.BuienalarmApplication;
import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.MainActivity;
import org.altaren.android.buienalarm.event.ShowTestPushDialogEvent;
import org.altaren.android.buienalarm.event.TestPushTimerEvent;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.StaticLocation;

public class NotificationHelper implements GeocoderHelper.GeocoderListener {
    private Context context;
    /**
     * Null when the text-only constructor is used. createPrecipitationNotification and the
     * geocoder callbacks need it set.
     */
    private Location location;
    private String text;

    /**
     * Starts at once, then gives three 200 ms buzzes separated by 100 ms pauses.
     */
    private static final long[] vibrationPattern = {0, 200, 100, 200, 100, 200};

    /**
     * The string values are the Android channel ids. Changing one registers a separate channel
     * rather than renaming the old one.
     */
    public enum ChannelId {
        PRECIPITATION("precipitation"),
        PSA("psa"),
        TEST("test");

        private final String channelId;

        private ChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getChannelId() {
            return channelId;
        }

        public String toString() {
            return channelId;
        }
    }

    public NotificationHelper(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public NotificationHelper(Context context, Location location, String text) {
        this.location = location;
        this.text = text;
        this.context = context;
    }

    private static void createNotificationChannel(ChannelId channelId, Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getChannelName(channelId, context);
            String description = getChannelDescription(channelId, context);

            NotificationChannel channel = new NotificationChannel(channelId.getChannelId(), name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BuienalarmApplication.getContext());
            // No stored sound means the bundled raw resource. A value equal to the "none" string
            // means silence, with a null URI. Anything else is parsed as a sound URI.
            String alarmSound = sharedPref.getString("notification_sound", null);

            Uri soundUri = null;
            if (alarmSound == null)
                soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://" + BuienalarmApplication.getContext().getPackageName() + "/" + R.raw.dark);
            else if (!alarmSound.equalsIgnoreCase(BuienalarmApplication.getContext().getString(R.string.none)))
                soundUri = Uri.parse(alarmSound);

            channel.setSound(soundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build());
            channel.setVibrationPattern(vibrationPattern);
            channel.setLightColor(Color.BLUE);
            channel.enableLights(true);
            channel.enableVibration(true);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    private void showLocationNotification(String addressTitle) {
        long id = this.location.getId();
        String title = context.getString(R.string.notification_title, addressTitle);

        showNotification(id, title, text, ChannelId.PRECIPITATION);
    }

    /**
     * Uses the location id as notification id, matching the id under which location notices are
     * posted, so the right one is removed.
     */
    public static void cancelNotificationForLocation(Context context, Location location) {
        NotificationManagerCompat.from(context)
                .cancel(location.getId().intValue());
    }

    /**
     * Only the PRECIPITATION and PSA channels are registered here. On API 26+ a channel has to
     * exist before notifications posted to it are shown.
     */
    public static void createNotificationChannels(Context context) {
        createNotificationChannel(NotificationHelper.ChannelId.PRECIPITATION, context);
        createNotificationChannel(NotificationHelper.ChannelId.PSA, context);
    }

    private void showNotification(long id, String title, String text, ChannelId channelId) {
        Intent i = new Intent(context, MainActivity.class);
        // Text notifications pass -1, so their tap intent carries no location id.
        if (id > -1)
            i.putExtra("location_id", id);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is the notification id and FLAG_UPDATE_CURRENT is set, so each location
        // has its own PendingIntent. Tapping a notification opens MainActivity with the extras of
        // the most recent notice for that location.
        final int piFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pi = PendingIntent.getActivity(context, (int) id, i, piFlags);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String alarmSound = sharedPref.getString("notification_sound", null);
        Uri soundUri = null;
        if (alarmSound == null)
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + context.getPackageName() + "/" + R.raw.dark);
        else if (!alarmSound.equalsIgnoreCase(context.getString(R.string.none)))
            soundUri = Uri.parse(alarmSound);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId.getChannelId())
                .setSmallIcon(R.drawable.ic_stat_drop)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        if (soundUri != null)
            builder.setSound(soundUri);
        // Vibration and LED default to on when the preferences were never set. The LED blinks
        // blue, 100 ms on and 5000 ms off.
        if (sharedPref.getBoolean(context.getString(R.string.preference_key_vibrate), true))
            builder.setVibrate(vibrationPattern);
        if (sharedPref.getBoolean(context.getString(R.string.preference_key_led), true))
            builder.setLights(Color.BLUE, 100, 5000);

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);

        // Reusing the location id means a new notice for a location replaces the previous one for
        // that location.
        if (location != null)
            nm.notify(location.getId().intValue(), builder.build());
        else {
            // Without a location, the notice is posted only when no activity is visible; otherwise
            // ShowTestPushDialogEvent lets the UI show a dialog instead. The timer event is posted
            // in both cases.
            boolean shouldShowNotification = !LifecycleHandler.isApplicationVisible();
            if (shouldShowNotification)
                nm.notify((int) id, builder.build());
            else
                EventBus.getDefault().post(new ShowTestPushDialogEvent());

            EventBus.getDefault().post(new TestPushTimerEvent(false));
        }
    }

    public static String getChannelDescription(ChannelId channelId, Context context) {
        switch (channelId) {
            case PSA:
                return context.getString(R.string.precipitation_notifications_channel_description);
            case PRECIPITATION:
            default:
                return context.getString(R.string.precipitation_notifications_channel_description);
        }
    }

    public static CharSequence getChannelName(ChannelId channelId, Context context) {
        switch (channelId) {
            case PSA:
                return context.getString(R.string.precipitation_notifications_channel_name);
            case PRECIPITATION:
            default:
                return context.getString(R.string.precipitation_notifications_channel_name);
        }
    }

    /**
     * For a non-static location this must run on a thread with a Looper, because GeocoderHelper
     * creates its result Handler on the calling thread.
     */
    public void createPrecipitationNotification() {
        if (location instanceof StaticLocation)
            showLocationNotification(location.getTitle());
        else {
            GeocoderHelper geocoderHelper = new GeocoderHelper(context);
            geocoderHelper.setListener(this);
            geocoderHelper.fetchAddress(location);
        }
    }

    public void createRawNotification(ChannelId channelId) {
        // Uses the app name as title and the constructor text as body.
        showTextNotification(context.getString(R.string.app_name), channelId);
    }

    private void showTextNotification(String title, ChannelId channelId) {
        showNotification(-1L, title, text, channelId);
    }

    @Override
    public void onGeocoderFinish(double lat, double lon, String formattedAddress, String city, String country, String countryCode, String administrativeArea, Bundle args) {
        // The formatted address fills the placeholder of notification_title.
        showLocationNotification(formattedAddress);
    }

    @Override
    public void onGeocoderError(double lat, double lon, String error, Bundle args) {
        // A failed lookup falls back to the stored title, so a notice is posted either way.
        showLocationNotification(location.getTitle());
    }
}
