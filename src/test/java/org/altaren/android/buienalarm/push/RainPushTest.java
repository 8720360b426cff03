/*
 * Drives BuienalarmFirebaseMessagingService with hand-built RemoteMessage bundles and checks what
 * the app shows. A push on a matching topic gives a rain notification titled with the location's
 * name, the dynamic location's title comes from the geocoder, a public service push opens a dialog
 * activity, and a test push lands on the psa channel. store saves a location and links it to a
 * topic, while deliver builds a message for that topic and idles the main looper so posted work
 * finishes. The asserts then read the shadow NotificationManager or the started activities, and
 * all tests share the Robolectric application's database.
 */
package org.altaren.android.buienalarm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.altaren.android.buienalarm.HostGeocoder;
import org.altaren.android.buienalarm.ManifestProvidersTestRunner;
import org.altaren.android.buienalarm.activity.DialogActivity;
import org.altaren.android.buienalarm.activity.MainActivity;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.DynamicLocation;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.StaticLocation;
import org.altaren.android.buienalarm.service.BuienalarmFirebaseMessagingService;
import org.altaren.android.buienalarm.util.NotificationHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(ManifestProvidersTestRunner.class)
public class RainPushTest {
    private Context context;
    private BuienalarmDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = BuienalarmDatabase.getInstance(context);
    }

    /**
     * Notifications are on and enabled for the whole day so the notification gate lets the push
     * through; save() runs first so the location exists when its topic is linked.
     */
    private Location store(Location location, String topic) {
        location.setTitle("Utrecht");
        location.setLatitude(52.09);
        location.setLongitude(5.12);
        location.setAreNotificationsEnabled(true);
        location.setIsEnabledForTheEntireDay(true);
        location.save();
        db.updateQuadindices(location, Collections.singletonMap("p", topic));
        return location;
    }

    /**
     * keysAndValues is read in pairs, key then value; an odd count would index past the end of the
     * array and throw.
     */
    private void deliver(String topic, String... keysAndValues) {
        Bundle bundle = new Bundle();
        // The push is addressed as sent to a topic, using the same string that store passed to
        // updateQuadindices.
        bundle.putString("from", "/topics/" + topic);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service instance is created for each push and onMessageReceived is called
        // directly; idling the main looper afterwards lets any work it posted run before the
        // asserts.
        Robolectric.buildService(BuienalarmFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
        ShadowLooper.idleMainLooper();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void rainPushNotifiesTheLocationAndItsTapOpensIt() {
        Location location = store(new StaticLocation(), "q1.debug");

        // The content is a JSON object of texts per language; the asserts below expect the English
        // text.
        deliver("q1.debug", "content", "{\"nl\":\"Regen\",\"en\":\"Rain in 10 minutes\"}");
        // a later push for another location leaves this one's tap on this location
        store(new StaticLocation(), "q2.debug");
        deliver("q2.debug", "content", "{\"en\":\"Rain\"}");

        // The notification is looked up by the location's id as an int, so the later push for
        // q2.debug does not replace it.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(location.getId().intValue());
        assertEquals("Rain in Utrecht", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rain in 10 minutes", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent exposes the Intent wrapped in the tap's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // location_id is the same extra the location tests pass to MainActivity to choose the
        // place shown.
        assertEquals((long) location.getId(), tap.getLongExtra("location_id", -1));
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void dynamicLocationTitleComesFromTheGeocoder() {
        Address address = new Address(Locale.getDefault());
        address.setLocality("Amersfoort");
        // HostGeocoder returns this one address, so its locality becomes the title in place of the
        // stored Utrecht.
        HostGeocoder.addresses = Collections.singletonList(address);
        store(new DynamicLocation(), "d.debug");

        deliver("d.debug", "content", "{\"en\":\"Rain\"}");

        assertEquals("Rain in Amersfoort", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void psaOpensTheDialog() {
        // A psa push needs no stored location; its type, title and content are plain fields of the
        // message.
        deliver("psa", "type", "psa", "title", "Storm", "content", "Stay inside");

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
        // context such as a service.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building DialogActivity with the captured intent shows its dialog, so the content can be
        // read from the standard message view.
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Stay inside", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The controller is taken through pause, stop and destroy so the activity and its dialog
        // are torn down.
        controller.pause().stop().destroy();
    }

    @Test
    public void testPushWhileTheAppIsAwayIsANotification() {
        // Channels are created first, and the assert confirms the psa channel exists before the
        // test push is sent.
        NotificationHelper.createNotificationChannels(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("psa", manager.getNotificationChannel("psa").getId());
        deliver("test", "type", "push_notification_test");

        Notification notification = notifications().get(0);
        assertEquals("psa", notification.getChannelId());
        assertEquals("The test notification has arrived.", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
