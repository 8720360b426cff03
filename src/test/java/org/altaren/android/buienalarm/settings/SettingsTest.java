/*
 * Drives the settings screen through Robolectric: stored values of list preferences, the intent
 * for notification settings, starting beside a hidden media marker file, the route from the main
 * menu to the settings and on to the consent wall, and a test push while the settings are shown.
 * The click and choose helpers find a preference's row in the fragment's ListView, click it and
 * idle the main looper. awaitStarted polls the application's queue of started activities. A test
 * must set the fragment field before using click or choose.
 */
package org.altaren.android.buienalarm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen;

import org.altaren.android.buienalarm.ManifestProvidersTestRunner;
import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.MainActivity;
import org.altaren.android.buienalarm.activity.PreferenceActivity;
import org.altaren.android.buienalarm.fragment.MainPreferenceFragment;
import org.altaren.android.buienalarm.service.BuienalarmFirebaseMessagingService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(ManifestProvidersTestRunner.class)
public class SettingsTest {

    /**
     * Read by click and choose; each test that clicks sets it from the activity's content fragment
     * first.
     */
    private PreferenceFragment fragment;

    @Test
    public void eachPreferenceStoresItsValue() {
        MediaStoreSounds.install();
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The preference fragment is hosted in android.R.id.content, so it is found there rather
        // than by tag.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // the country picks the temperature unit until the user picks one
        choose(R.string.preference_key_list_countries, "US");
        // The country is kept under the literal key default_country, while the other preferences
        // use keys from resources.
        assertEquals("US", prefs.getString("default_country", null));
        assertEquals("fahrenheit", prefs.getString(activity.getString(R.string.preference_key_temp_type), null));
        // Once celsius is picked explicitly, choosing the US again must leave it, unlike the first
        // choice, which set fahrenheit.
        choose(R.string.preference_key_temp_type, "celsius");
        choose(R.string.preference_key_list_countries, "US");
        assertEquals("celsius", prefs.getString(activity.getString(R.string.preference_key_temp_type), null));

        choose(R.string.preference_key_wind_type, "kmh");
        assertEquals("kmh", prefs.getString(activity.getString(R.string.preference_key_wind_type), null));
        choose(R.string.preference_key_map_style, "map");
        assertEquals("map", prefs.getString(activity.getString(R.string.preference_key_map_style), null));

        click(R.string.preference_key_notification_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The notification entry opens the system channel settings for this package instead of an
        // in-app screen.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void aHiddenFileBesideTheAppsOwnSoundsLeavesTheSettingsOpen() throws Exception {
        MediaStoreSounds.install();
        // Creates an empty .nomedia file in the app's external files directory; the screen must
        // still reach a resumed fragment with it present.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".nomedia").createNewFile();
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content).isResumed());
    }

    @Test
    public void theMenuOpensTheSettingsWhosePrivacyEntryOpensTheConsentWall() throws Exception {
        // Started before MainActivity, because the consent flow at first start requests its
        // configuration from this server.
        StandInServer.start(0);
        MediaStoreSounds.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // at the first start the consent SDK shows its wall; the user leaves it
        Robolectric.buildActivity(ParentHomeScreen.class, awaitStarted(ParentHomeScreen.class)).setup().pause().stop();

        // Robolectric records started activities instead of launching them, so the settings screen
        // is built from the intent captured by awaitStarted.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class, awaitStarted(PreferenceActivity.class)).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The privacy entry must start the consent wall again; awaitStarted throws if it does not
        // within the polling window.
        click(R.string.preference_key_privacy_settings);
        awaitStarted(ParentHomeScreen.class);
    }

    /**
     * Each round takes the next queued intent and discards it when it targets another class, so
     * earlier starts of other activities are consumed; 250 rounds of 20 ms with main-looper idling
     * in between.
     */
    private static Intent awaitStarted(Class<?> activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError(activity.getSimpleName() + " not started");
    }

    @Test
    public void testPushWhileTheSettingsAreShownIsADialog() {
        MediaStoreSounds.install();
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        MainPreferenceFragment settings = (MainPreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        fragment = settings;
        // Clicking the test-notification entry starts the fragment's timer, which the push below
        // must stop.
        click(R.string.preference_key_test_notification);
        assertTrue(settings.mIsTimerRunning);

        Bundle message = new Bundle();
        // The message is built from a bundle with a sender and the type push_notification_test and
        // is handed straight to the service's onMessageReceived, with no messaging backend
        // involved.
        message.putString("from", "123456789012");
        message.putString("type", "push_notification_test");
        Robolectric.buildService(BuienalarmFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        ShadowLooper.idleMainLooper();

        // With the settings showing, the result appears as an alert dialog carrying the success
        // title, and the timer is no longer running.
        assertEquals(activity.getString(R.string.test_push_notification_success_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(settings.mIsTimerRunning);
    }

    /**
     * Finds the preference's row by identity in the list adapter and clicks it with a null view
     * and the position as id; when it is not in the list nothing is clicked, yet the looper is
     * still idled and the preference returned for choose to cast.
     */
    private Preference click(int keyId) {
        Preference preference = fragment.findPreference(fragment.getString(keyId));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        return preference;
    }

    /**
     * Clicking a ListPreference opens its dialog; the item clicked is the index of the value among
     * the entry values.
     */
    private void choose(int keyId, String value) {
        ListPreference preference = (ListPreference) click(keyId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(preference.findIndexOfValue(value));
        ShadowLooper.idleMainLooper();
    }
}
