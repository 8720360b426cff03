/*
 * Builds the general settings screen from an XML resource and, in onCreate, fills the country,
 * temperature, notification-sound and map-style lists and attaches listeners that write to the
 * default shared preferences. The sound list is built from two parallel lists, one of file paths
 * or media URIs and one of display names, gathered in the same order so each entry matches its
 * value by index. Tapping the test-notification entry requests a push for the messaging token and
 * starts a 30 second countdown in that entry's summary. EventBus events, received only between
 * onStart and onStop, either cancel the countdown or show a success dialog. On Android O and later
 * the sound, LED and vibrate options are removed and a link to the system channel settings is
 * shown instead.
 */
package org.altaren.android.buienalarm.fragment;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.DialogActivity;
import org.altaren.android.buienalarm.event.ShowTestPushDialogEvent;
import org.altaren.android.buienalarm.event.TestPushTimerEvent;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.util.ApiManager;
import org.altaren.android.buienalarm.util.ConsentHelper;
import org.altaren.android.buienalarm.util.CountryHelper;
import org.altaren.android.buienalarm.util.NotificationHelper;

public class MainPreferenceFragment extends PreferenceFragment {

    /**
     * True from the first countdown tick until the countdown finishes or is cancelled; the click
     * handler reads it so a second tap does not start a second countdown.
     */
    public boolean mIsTimerRunning;
    /**
     * Countdown that is running now, kept so that testPushTimer(false) can cancel it.
     */
    public CountDownTimer mTimer;

    /**
     * Per fragment instance, so the custom-sounds hint opens at most once while this fragment
     * lives.
     */
    private boolean customSoundsDialogShown = false;

    /**
     * Held as a field because the countdown callbacks write the remaining seconds into its
     * summary.
     */
    Preference testNotificationPreference;

    /**
     * Builds a selection clause for the media query, or returns null when no criteria are given,
     * which the query treats as no filter.
     */
    private String buildSelection(String... criterias) {
        if (criterias.length > 0) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("(");
            // Walks from the last criterion down to index 1 and adds "=1 or " after each; the
            // first criterion is appended bare. With one argument "is_notification" the result is
            // "(is_notification)"; with two arguments a and b it is "(b=1 or a)".
            for (int i = criterias.length - 1; i > 0; i--) {
                buffer.append(criterias[i]).append("=").append("1").append(" or ");
            }
            buffer.append(criterias[0]).append(")");
            return buffer.toString();
        }
        return null;
    }

    public static MainPreferenceFragment newInstance() {
        MainPreferenceFragment fragment = new MainPreferenceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queries the internal audio store for rows flagged as notification sounds, sorted by title
     * key; the caller must close the returned cursor.
     */
    protected Cursor createCursor() {
        Uri base = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        String[] columns = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TITLE_KEY
        };
        // Column order here fixes the indexes read later: 0 is the id and 1 is the title.
        String selection = buildSelection(
                MediaStore.Audio.Media.IS_NOTIFICATION);
        return getActivity().getContentResolver().query(
                base,
                columns,
                selection,
                null,
                MediaStore.Audio.Media.TITLE_KEY
        );
    }

    /**
     * Returns the values for the sound list, meaning file paths first and then media URIs. The
     * order must match getNotificationsNames exactly, since the two lists are paired by index.
     */
    public ArrayList<String> getNotificationSounds() {
        RingtoneManager manager;
        manager = new RingtoneManager(getActivity());
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = createCursor();
        ArrayList<String> sounds = new ArrayList<>();
        // check if we have existing sounds in the app's external files folder
        File dir = getActivity().getExternalFilesDir(null);
        if (dir != null) {
            // Files in the external files folder become full paths, for example "<dir>/rain.mp3".
            for (String name : dir.list()) {
                String title = name;
                String path = dir.getPath() + File.separator + title;
                sounds.add(path);
            }
        }
        // system notification sounds
        while (cursor.moveToNext()) {
            // Column 0 is the media row id, which is appended to the internal audio URI to form a
            // playable content URI.
            int position = cursor.getInt(0);

            Uri soundUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    position
            );
            sounds.add(soundUri.toString());
        }
        cursor.close();
        return sounds;
    }

    /**
     * Returns display names in the same order as getNotificationSounds: file names first, then
     * media titles.
     */
    public ArrayList<String> getNotificationsNames() {
        ArrayList<String> names;
        RingtoneManager manager = new RingtoneManager(getActivity());
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = createCursor();
        names = new ArrayList<>();
        // check if we have existing sounds in the app's external files folder
        File dir = getActivity().getExternalFilesDir(null);
        if (dir != null) {
            for (String name : dir.list()) {
                String title;
                // Strips the extension only when a dot appears after the first character, then
                // upper-cases the first letter. For example "rain.mp3" becomes "Rain", while
                // ".hidden" falls to the else branch and stays ".hidden".
                if (name.lastIndexOf(".") > 0) {
                    title = name.substring(0, name.lastIndexOf("."));
                    title = title.substring(0, 1).toUpperCase() + title.substring(1);
                } else {
                    title = name.substring(0, 1).toUpperCase() + name.substring(1);
                }
                names.add(title);
            }
        }
        // system notification sounds

        while (cursor.moveToNext()) {
            // Column 1 is the title from the projection in createCursor.
            String title = cursor.getString(1);

            names.add(title);
        }
        cursor.close();
        return names;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_general);

        // countries list to select from.
        ListPreference CountryListPreference = (ListPreference) findPreference(getString(R.string.preference_key_list_countries));
        // Entries show each country's name and values store its code, so the listener below
        // receives a code such as "US".
        List<CountryHelper.Country> countries = CountryHelper.getAllCountries();

        final String[] entries = new String[countries.size()];
        final String[] values = new String[countries.size()];

        for (int i = 0; i < countries.size(); i++) {
            entries[i] = countries.get(i).name;
            values[i] = countries.get(i).code;
        }
        CountryListPreference.setEntries(entries);
        CountryListPreference.setEntryValues(values);

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // With no saved default country the last entry is selected. Otherwise the entry whose name
        // equals the saved default country's name is selected.
        if (sharedPrefs.getString("default_country", null) == null) {
            CountryListPreference.setValueIndex(entries.length - 1);
        } else {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(CountryHelper.getDefaultCountry(getActivity()).name)) {
                    CountryListPreference.setValueIndex(i);
                }
            }
        }

        final ListPreference tempTypeListPreference = (ListPreference) findPreference(getString(R.string.preference_key_temp_type));
        CountryListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Picks the temperature unit from the country (index 1 for "US", index 0
                // otherwise), but only until the user has changed the unit by hand.
                if (!sharedPrefs.getBoolean("is_temp_changed", false)) {
                    if (newValue.equals("US")) {
                        tempTypeListPreference.setValueIndex(1);
                    } else {
                        tempTypeListPreference.setValueIndex(0);
                    }
                }
                // check for other than country list preference.
                if (newValue.toString().equals(getString(R.string.other))) {
                    // set default country to null showing it is not the country selection.
                    CountryHelper.setDefaultCountry(getActivity(), null);
                } else {
                    // set default country.
                    CountryHelper.setDefaultCountry(getActivity(), newValue.toString());
                }
                return true;
            }
        });

        tempTypeListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Marks the unit as chosen by the user, which stops later country changes from
                // overriding it.
                if (newValue != null)
                    sharedPrefs.edit().putBoolean("is_temp_changed", true).commit();
                return true;
            }
        });

        ListPreference soundPreference = (ListPreference) findPreference(getString(R.string.preference_key_notification_sound));

        // notification sounds
        ArrayList<String> noticeList = getNotificationsNames();
        ArrayList<String> noticeValues = getNotificationSounds();

        // Inserts the app's own sound at index 0 and "none" at index 1 in both lists, keeping
        // names and values paired. The code relies on these fixed positions below.
        noticeList.add(0, getString(R.string.app_name));
        noticeValues.add(0, "android.resource://" + getActivity().getPackageName() + "/2131951625");

        //Adding a 'None' notification option
        noticeList.add(1, getString(R.string.none));
        noticeValues.add(1, getString(R.string.none));

        //Updating list entries and values
        final String[] lsNoticeList = new String[noticeList.size()];
        final String[] lsNoticeValues = new String[noticeValues.size()];
        String[] arrayNames = noticeList.toArray(lsNoticeList);
        String[] arrayValues = noticeValues.toArray(lsNoticeValues);
        soundPreference.setEntries(arrayNames);
        soundPreference.setEntryValues(arrayValues);

        // set if not saved yet.
        if (sharedPrefs.getString("notification_sound", null) == null) {
            // With nothing saved the app sound at index 0 is selected; a saved "none" value maps
            // to index 1.
            soundPreference.setValueIndex(0);
        } else {
            if (sharedPrefs.getString("notification_sound", null).equalsIgnoreCase(getString(R.string.none))) {
                soundPreference.setValueIndex(1);
            }
        }

        soundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                // Any value other than "none" is parsed as a URI and played once as a preview
                // before being stored under "notification_sound".
                if (!newValue.toString().equalsIgnoreCase(getString(R.string.none))) {

                    // first play it
                    Ringtone r = RingtoneManager.getRingtone(getActivity(), Uri.parse(newValue.toString()));
                    r.play();

                    //Setting the new selection to preferences
                    editor.putString("notification_sound", newValue.toString());
                } else {
                    //Setting None selection to preferences
                    editor.putString("notification_sound", getString(R.string.none));
                }
                editor.commit();
                // Returning true also lets the list preference keep the new value.
                return true;
            }
        });

        // The first tap shows a hint about adding custom sounds. Returning false lets the normal
        // list dialog still open.
        soundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (customSoundsDialogShown) {
                    return false;
                }

                File dir = getActivity().getExternalFilesDir(null);
                if (dir != null) {
                    String packageStripID = dir.getPath();
                    // Keeps the path from "/Android" onward for the hint text; for example
                    // ".../0/Android/data/pkg/files" becomes "/Android/data/pkg/files/".
                    packageStripID = packageStripID.substring(packageStripID.indexOf("/Android"));
                    packageStripID += File.separator;

                    Intent intent = new Intent(getActivity(), DialogActivity.class);
                    intent.putExtra("title", getString(R.string.add_custom_sounds_dialog_title));
                    intent.putExtra("content", getString(R.string.add_custom_sounds_dialog_message, packageStripID));
                    startActivity(intent);

                    customSoundsDialogShown = true;
                }
                return false;
            }
        });

        ListPreference mapTypeListPreference = (ListPreference) findPreference(getString((R.string.preference_key_map_style)));
        mapTypeListPreference.setTitle(getString(R.string.preference_map_type_title));
        mapTypeListPreference.setEntries(R.array.preference_map_style_entries);
        mapTypeListPreference.setEntryValues(R.array.preference_map_style_values);

        // Selects the saved map style by a case-insensitive match against the value array, or
        // index 0 when none is saved.
        String mapStylePreference = sharedPrefs.getString(getString(R.string.preference_key_map_style), null);
        if (mapStylePreference == null) {
            mapTypeListPreference.setValueIndex(0);
        } else {
            String[] mapStyleValues = getResources().getStringArray(R.array.preference_map_style_values);
            for (int i = 0; i < mapStyleValues.length; i++) {
                if (mapStyleValues[i].equalsIgnoreCase(mapStylePreference)) {
                    mapTypeListPreference.setValueIndex(i);
                }
            }
        }

        PreferenceCategory categoryAbout = (PreferenceCategory) findPreference(getString(R.string.preference_key_category_about));
        categoryAbout.setTitle(String.format(getString(R.string.preferences_category_about), getString(R.string.app_name)));

        Preference versionPreference = findPreference(getString(R.string.preference_key_version_info));
        versionPreference.setTitle(String.format(Locale.getDefault(), "%s v%s (%d)", getString(R.string.app_name), "4.8.0", 449));

        testNotificationPreference = findPreference(getString(R.string.preference_key_test_notification));
        // The token is fetched on every tap, so a push is requested even while a countdown is
        // already running; only the countdown start is guarded.
        testNotificationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!mIsTimerRunning) {
                    testPushTimer(true);
                }
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this::sendTestPush);
                return true;
            }

            private void sendTestPush(String token) {
                ApiManager.getInstance(getActivity()).postTestPushNotification(token);
            }
        });

        Preference privacySettingsPreference = findPreference(getString(R.string.preference_key_privacy_settings));
        privacySettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ConsentHelper.getSharedInstance().showSettingsScreen();
                return true;
            }
        });

        Preference emailPreference = findPreference(getString(R.string.preference_key_email));
        emailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this::sendFeedbackEmail);
                return true;
            }

            // Builds a feedback mail body with device details, the messaging token and the stored
            // locations, and opens a mail app addressed to the support inbox.
            private void sendFeedbackEmail(String token) {
                BuienalarmDatabase db = BuienalarmDatabase.getInstance(getActivity());
                String locations = db.getAllLocationsWithoutFakeDynamicLocation().toString();
                // Stays 0 when the Google Play services package is not installed; the lookup
                // failure is reported to Crashlytics.
                int versionCode = 0;
                try {
                    versionCode = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                String address = String.format(Locale.getDefault(), "\n\n\n%s\n--------------------------------\nApp: %s\nApp version: %s (%s) \nAndroid version: %s \nGMS version: %d \nHardware model: %s %s\nToken: %s\nLocations: %s",
                        getString(R.string.do_not_remove_text),
                        getString(R.string.app_name),
                        "4.8.0",
                        449,
                        Build.VERSION.RELEASE,
                        versionCode,
                        Build.MANUFACTURER,
                        Build.PRODUCT,
                        token,
                        locations
                );

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_TEXT, address);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@weatherapp.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s feedback", getString(R.string.app_name)));
                // Needed because the activity is started from an asynchronous token callback.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        PreferenceCategory preferenceCategoryGeneral = (PreferenceCategory) findPreference(getString(R.string.preference_key_category_general));
        Preference notificationSettings = findPreference(getText(R.string.preference_key_notification_settings));

        // From Android O, notification sound, LED and vibration are controlled by notification
        // channels, so the per-app options are removed. The entry instead opens the channel
        // settings for the precipitation channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            preferenceCategoryGeneral.removePreference((ListPreference) findPreference(getString(R.string.preference_key_notification_sound)));
            preferenceCategoryGeneral.removePreference((CheckBoxPreference) findPreference((getString(R.string.preference_key_led))));
            preferenceCategoryGeneral.removePreference((CheckBoxPreference) findPreference((getString(R.string.preference_key_vibrate))));

            notificationSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // open the system settings of the precipitation notification channel
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationHelper.ChannelId.PRECIPITATION.getChannelId());
                    startActivity(intent);
                    return true;
                }
            });
        } else {
            // Below Android O there are no channels, so the channel-settings link is removed.
            preferenceCategoryGeneral.removePreference(notificationSettings);
        }

        Preference purchasePreference = findPreference("preference_subscription");
        purchasePreference.setTitle(getString(R.string.in_app_purchase_settings_name, getString(R.string.app_name)));
        purchasePreference.setSummary(getString(R.string.remove_ads));
    }

    /**
     * Shows the success dialog when a test push reports back.
     */
    @Subscribe
    public void onEvent(ShowTestPushDialogEvent event) {
        showSuccessDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are handled only while the fragment is
        // started.
        EventBus.getDefault().register(MainPreferenceFragment.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The check avoids unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Starts a 30 second countdown shown in the test notification summary, or cancels it.
     *
     * @param isRunning true to start the countdown, false to cancel it.
     */
    public void testPushTimer(boolean isRunning) {

        if (isRunning) {
            // Ticks every second for 30 seconds, and the summary shows whole seconds left (29500
            // ms shows "29"). If it runs out, a failure dialog opens, provided the fragment still
            // has an activity.
            mTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Set on each tick, so the flag turns true once the first tick is delivered.
                    mIsTimerRunning = true;
                    testNotificationPreference.setSummary(String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    mIsTimerRunning = false;
                    testNotificationPreference.setSummary("");
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), DialogActivity.class);
                        intent.putExtra("title", getString(R.string.test_push_notification_fail_title));
                        intent.putExtra("content", getString(R.string.test_push_notification_fail_message));
                        startActivity(intent);
                    }
                }
            }.start();
        } else {
            // The summary reset is posted to the UI thread, so this branch can be called from a
            // thread that is not the main thread.
            if (mTimer != null)
                mTimer.cancel();

            mIsTimerRunning = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    testNotificationPreference.setSummary("");
                }
            });
        }
    }

    /**
     * A start event starts a new countdown; any other value cancels the running one.
     */
    @Subscribe
    public void onEvent(TestPushTimerEvent event) {
        if (event.getStartTimer()) {
            testPushTimer(true);
        } else {
            testPushTimer(false);
        }
    }

    /**
     * Posts the dialog to the UI thread, so it can be called from an event thread. The dialog
     * cannot be dismissed by back or outside taps, only by its OK button, which does nothing
     * beyond closing it.
     */
    public void showSuccessDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getActivity(), R.style.PopupAlertDialogTheme)
                        .setTitle(R.string.test_push_notification_success_title)
                        .setMessage(R.string.test_push_notification_success_message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            }
        });
    }
}
