/*
 * Handles incoming push messages sent through topic subscriptions. A message whose "type" is
 * "push_notification_test" or "psa" is handled first and ends processing: the test type shows a
 * raw notification on the main thread, and psa opens DialogActivity with the message's title and
 * content. Any other message is treated as a precipitation alert for the topic, whose name is used
 * as a quadindex in the database. If no stored location should be subscribed to that quadindex,
 * the topic is unsubscribed. Otherwise the JSON "content" field is parsed into language-to-text
 * pairs, and one notification is shown for the first location that may receive notifications.
 */
package org.altaren.android.buienalarm.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.DialogActivity;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.util.FirebaseSubscriptionHelper;
import org.altaren.android.buienalarm.util.NotificationHelper;

public class BuienalarmFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        final BuienalarmDatabase db = BuienalarmDatabase.getInstance(this);
        // Topic messages arrive from a sender such as "/topics/abc". Only the first "/topics/" is
        // removed, leaving "abc" as the quadindex key used for all database lookups below.
        String topic = remoteMessage.getFrom().replaceFirst("/topics/", "");
        final Map<String, String> data = remoteMessage.getData();
        // Only the two known types return early. Any other type, or no type at all, falls through
        // to the precipitation handling.
        if (data.get("type") != null) {
            if (data.get("type").equalsIgnoreCase("push_notification_test")) {
                // The notification is built on the main looper rather than on the thread that
                // delivered the message.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationHelper notificationHelper = new NotificationHelper(BuienalarmFirebaseMessagingService.this, getString(R.string.test_message_received));
                        notificationHelper.createRawNotification(NotificationHelper.ChannelId.PSA);
                    }
                });
                return;
            } else if (data.get("type").equalsIgnoreCase("psa")) {
                Intent intent = new Intent(this, DialogActivity.class);
                intent.putExtra("title", data.get("title"));
                intent.putExtra("content", data.get("content"));
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK,
                // because there is no existing task to attach it to.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
        }

        // Messages for a quadindex that no location needs are dropped before any parsing, and the
        // topic is unsubscribed so that later messages for it stop arriving.
        if (!db.shouldBeSubscribedToQuadindex(topic)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            return;
        }

        Map<String, String> contentData = new HashMap<>();
        try {
            // Each top-level value is stored as a string through String.valueOf. For example,
            // {"nl":"Regen","en":"Rain"} gives nl→Regen and en→Rain. On a JSONException, the map
            // keeps only the pairs read before the failure.
            JSONObject obj = new JSONObject(data.get("content"));
            Iterator<String> keys = obj.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                contentData.put(key, String.valueOf(obj.get(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only create a notification for the first location on this topic that may receive notifications
        for (Location location : db.getLocationsByQuadindex(topic)) {

            if (location.mayReceiveNotifications(this)) {
                // Every location on the quadindex, including the one about to be notified, is
                // unsubscribed and gets a resubscribe scheduled by its id.
                for (Location otherLocation : db.getLocationsByQuadindex(topic)) {
                    otherLocation.unsubscribeFromNotifications();

                    FirebaseSubscriptionHelper.scheduleResubscribe(this, otherLocation.getId());
                }
                // The text is resolved on this thread so that the posted Runnable only captures a
                // final String.
                final String localizedText = getLocalizedValue(contentData);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationHelper notificationHelper = new NotificationHelper(BuienalarmFirebaseMessagingService.this, location, localizedText);
                        notificationHelper.createPrecipitationNotification();
                    }
                });
                // The break limits each message to at most one notification, even when several
                // locations share the quadindex.
                break;
            }
        }

    }

    /**
     * Matches the device language code against the keys without regard to case. For example,
     * language "nl" with keys "NL" and "en" returns NL's value. With no match it falls back to
     * "en", which is null when that key is missing or parsing failed.
     */
    private String getLocalizedValue(Map<String, String> originals) {
        String language = Locale.getDefault().getLanguage();
        for (Map.Entry<String, String> entry : originals.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(language)) {
                return entry.getValue();
            }
        }

        return originals.get("en");
    }
}
