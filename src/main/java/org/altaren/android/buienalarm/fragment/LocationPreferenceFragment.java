/*
 * Base screen for editing one location's notification settings. onCreate reads the location id,
 * title and static flag from the fragment arguments and points the preference manager at a private
 * "dummy_preferences" file. It inflates the location section only for static locations and the
 * notification section always. onStart loads the location from BuienalarmDatabase and copies its
 * title, notification switch, precipitation level, whole-day flag, start, stop and
 * last-notification times into the preferences, using 07:30 and 21:00 when the location or a time
 * is missing. The precipitation summary is rewritten whenever its list value changes.
 */
package org.altaren.android.buienalarm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.PrecipitationLevel;
import org.altaren.android.buienalarm.preference.EditTextPreferenceWithWarning;
import org.altaren.android.buienalarm.preference.TimePreference;

/**
 * Silences warnings for the deprecated android.preference classes this fragment builds on.
 */
@SuppressWarnings("deprecation")
public abstract class LocationPreferenceFragment extends PreferenceFragment {
    protected static final String KEY_LOCATION_ID = "location_id";
    protected static final String KEY_LOCATION_TITLE = "location_title";
    protected static final String KEY_STATIC_LOCATION = "static_location";

    /**
     * Set to -1 in onCreate when the argument is absent; if getLocation then returns null, onStart
     * only fills in the default times.
     */
    long locationId;
    EditTextPreferenceWithWarning titlePreference;
    /**
     * Decides in onCreate whether the preferences_location section, which holds the title
     * preference, is inflated.
     */
    boolean staticLocation = true;

    /**
     * Keeps today's date and sets the time to 07:30:00.
     */
    private void setDefaultStartTime(TimePreference startTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new java.util.Date());
        cal.set(Calendar.HOUR_OF_DAY, 7);
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 0);
        startTime.setTime(cal.getTime());
    }

    /**
     * Keeps today's date and sets the time to 21:00:00.
     */
    private void setDefaultStopTime(TimePreference stopTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new java.util.Date());
        cal.set(Calendar.HOUR_OF_DAY, 21);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        stopTime.setTime(cal.getTime());
    }

    /**
     * The level code indexes the entries array, so codes must fall inside it and match its order.
     * For example, code 1 picks the second entry, which is lowercased and shown as "<summary
     * label>: <entry>".
     */
    private void setPrecipitationSummary(final Preference lp,
                                         PrecipitationLevel prValue) {
        String[] vals = getResources().getStringArray(R.array.preference_precipitation_level_entries);
        lp.setSummary(String.format("%s: %s",
                getString(R.string.preference_precipitation_level_summary),
                vals[prValue.getLevelCode()].toLowerCase()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        locationId = extras.getLong(KEY_LOCATION_ID, -1);
        staticLocation = extras.getBoolean(KEY_STATIC_LOCATION, true);
        final PreferenceManager manager = getPreferenceManager();

        // Set before any addPreferencesFromResource call so the inflated preferences read and
        // write this private file instead of the default shared preferences.
        manager.setSharedPreferencesName("dummy_preferences");
        manager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        if (staticLocation) {
            addPreferencesFromResource(R.xml.preferences_location);
        }
        addPreferencesFromResource(R.xml.preferences_notifications);

        final ListPreference lp = (ListPreference) findPreference(getString(R.string.preference_key_precipitation_level));
        // ListPreference delivers the new value as a String. For example, "2" is parsed with
        // Integer.valueOf and mapped to its PrecipitationLevel before the summary is refreshed.
        // Returning true lets the new value be stored.
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                PrecipitationLevel newPrecipitation =
                        PrecipitationLevel.getPrecipitationLevel(
                        Integer.valueOf((String) newValue));

                setPrecipitationSummary(preference, newPrecipitation);
                return true;
            }
        });

        titlePreference = (EditTextPreferenceWithWarning) findPreference(getString(R.string.preference_key_location_title));
        // When the caller passed a title, it is shown as the summary until the stored location
        // fills in the text.
        String title = extras.getString(KEY_LOCATION_TITLE);

        if (title != null) {
            titlePreference.setSummary(title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final ListPreference lpPref = (ListPreference) findPreference(getString(R.string.preference_key_precipitation_level));
        // Gives the summary LIGHT's label even when no location is found; a stored level
        // overwrites it below.
        setPrecipitationSummary(lpPref, PrecipitationLevel.LIGHT);
        Location l = BuienalarmDatabase.getInstance(getActivity()).getLocation(locationId);

        if (l != null) {

            // Update location data
            EditTextPreference locationTitlePref = (EditTextPreferenceWithWarning) findPreference(getString(R.string.preference_key_location_title));
            // Null when the location section was not inflated because the location is not static.
            if (locationTitlePref != null) {
                locationTitlePref.setText(l.getTitle());
            }
            CheckBoxPreference notificationsEnabledPref = (CheckBoxPreference) findPreference(getString(R.string.preference_key_notifications_enabled));
            notificationsEnabledPref.setChecked(l
                    .getAreNotificationsEnabled());
            setPrecipitationSummary(lpPref, l.getPrecipitationLevel());

            ListPreference lp = (ListPreference) findPreference(
                    getString(R.string.preference_key_precipitation_level));
            // Stores the level code as a string so it matches the list's entry values, which the
            // change listener parses back with Integer.valueOf.
            lp.setValue(String.valueOf(l.getPrecipitationLevel()
                    .getLevelCode()));
            CheckBoxPreference entireDayPref = (CheckBoxPreference) findPreference(getString(R.string.preference_key_notifications_entire_day));
            entireDayPref.setChecked(l.getIsEnabledForeTheEntireDay());

            // A location without stored times falls back to the same defaults as a missing
            // location.
            if (l.getStartTime() != null) {
                TimePreference startTime = (TimePreference) findPreference(getString(R.string.preference_key_start_time));
                startTime.setTime(l.getStartTime());
            } else {
                setDefaultStartTime((TimePreference) findPreference(
                        getString(R.string.preference_key_start_time)));
            }
            if (l.getStopTime() != null) {
                TimePreference stopTime = (TimePreference) findPreference(getString(R.string.preference_key_stop_time));
                stopTime.setTime(l.getStopTime());
            } else {
                setDefaultStopTime((TimePreference) findPreference(getString(R.string.preference_key_stop_time)));
            }
            Preference lastNotificationPref = findPreference(
                    getString(R.string.preference_key_last_notification_time));
            // Only a recorded time replaces the summary, formatted in the default locale's
            // date-time style; otherwise the summary from the XML stays.
            if (l.getTimeOfLastNotification() != null) {
                lastNotificationPref
                        .setSummary(DateFormat.getDateTimeInstance()
                                .format(l.getTimeOfLastNotification()));
            }
        } else {
            // Without a stored location only the times get defaults; every other preference keeps
            // its value from the dummy_preferences file.
            setDefaultStartTime((TimePreference) findPreference(
                    getString(R.string.preference_key_start_time)));
            setDefaultStopTime((TimePreference) findPreference(getString(R.string.preference_key_stop_time)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
