/*
 * Opens the settings of the location whose id comes in the intent, and shows the static or dynamic
 * fragment according to the location's type. The shared file is cleared only on a fresh start, so
 * a recreated activity keeps the user's pending edits. Each onPause reloads the location, copies
 * every value present in the file back into it and saves it, unless the location was deleted on
 * this screen. Deleting a dynamic location also stops location monitoring.
 */
package org.altaren.android.buienalarm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.fragment.DynamicLocationPreferenceFragment;
import org.altaren.android.buienalarm.fragment.StaticLocationPreferenceFragment;
import org.altaren.android.buienalarm.location.LocationManager;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.PrecipitationLevel;
import org.altaren.android.buienalarm.model.StaticLocation;

/**
 * Settings of one location. The fragments edit the private "dummy_preferences" file; when the
 * user leaves, the values found there are saved back into the location.
 */
@SuppressWarnings("deprecation")
public class LocationPreferenceActivity extends AppCompatActivity {
    private static final String EXTRA_LOCATION_ID = "location_id";
    private static final String PREFERENCES_NAME = "dummy_preferences";

    /**
     * Taken from the intent; -1 when the extra is missing.
     */
    private long locationId;
    /**
     * Set by deleteLocation so that the onPause which follows does not write back a location that
     * was removed.
     */
    private boolean deleted = false;

    public static Intent getIntent(Context context, long locationId) {
        return new Intent(context, LocationPreferenceActivity.class)
                .putExtra(EXTRA_LOCATION_ID, locationId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_preference);
        locationId = getIntent().getLongExtra(EXTRA_LOCATION_ID, -1);
        Location location = BuienalarmDatabase.getInstance(this).getLocation(locationId);
        if (location == null) {
            finish();
            // Returning here keeps the fragment and the delete button from being set up for a
            // location that was not found.
            return;
        }
        if (savedInstanceState == null) {
            // Start from an empty file, so only this location's values are saved back
            getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit().clear().commit();
            // Runs only on a fresh start; after recreation the fragment manager restores the
            // fragment itself.
            getFragmentManager().beginTransaction()
                    .replace(R.id.preferences_container, location instanceof StaticLocation
                            ? StaticLocationPreferenceFragment.newInstance(locationId, location.getTitle())
                            : DynamicLocationPreferenceFragment.newInstance(locationId))
                    .commit();
        }
        // Captures the location loaded in onCreate, whose type decides how it is deleted.
        findViewById(R.id.delete_location).setOnClickListener(v -> deleteLocation(location));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reloaded from the database instead of kept from onCreate; a null result skips the save.
        Location location = BuienalarmDatabase.getInstance(this).getLocation(locationId);
        if (!deleted && location != null) {
            saveBack(getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE), location);
        }
    }

    private void saveBack(SharedPreferences preferences, Location location) {
        String titleKey = getString(R.string.preference_key_location_title);
        // Only a static location takes its title from the file, and only when the key is present.
        if (location instanceof StaticLocation && preferences.contains(titleKey)) {
            location.setTitle(preferences.getString(titleKey, location.getTitle()));
        }
        // Missing keys keep the location's current value through the default argument.
        location.setAreNotificationsEnabled(preferences.getBoolean(
                getString(R.string.preference_key_notifications_enabled), location.getAreNotificationsEnabled()));
        // The level is stored as a string; for example, "2" is parsed to 2 and then mapped by
        // PrecipitationLevel, while a value that is not an integer makes parseInt throw.
        String level = preferences.getString(getString(R.string.preference_key_precipitation_level), null);
        if (level != null) {
            location.setPrecipitationLevel(PrecipitationLevel.getPrecipitationLevel(Integer.parseInt(level)));
        }
        location.setIsEnabledForTheEntireDay(preferences.getBoolean(
                getString(R.string.preference_key_notifications_entire_day), location.getIsEnabledForeTheEntireDay()));
        // Times are in the file only when the user set them
        String startKey = getString(R.string.preference_key_start_time);
        if (preferences.contains(startKey)) {
            // Stored as epoch milliseconds; the default of 0 is never used because contains was
            // checked first.
            location.setStartTime(new Date(preferences.getLong(startKey, 0)));
        }
        String stopKey = getString(R.string.preference_key_stop_time);
        if (preferences.contains(stopKey)) {
            location.setStopTime(new Date(preferences.getLong(stopKey, 0)));
        }
        // Writes the location back after every field has been copied.
        location.save();
    }

    private void deleteLocation(Location location) {
        BuienalarmDatabase database = BuienalarmDatabase.getInstance(this);
        if (location instanceof StaticLocation) {
            // A static location is deleted by its id.
            database.deleteStaticLocation(locationId);
        } else {
            // A dynamic location is deleted without an id, and location change monitoring is
            // stopped along with it.
            LocationManager.getInstance().stopMonitoringLocationChanges(this);
            database.deleteDynamicLocation();
        }
        // Set before finish, so the onPause that follows skips the save.
        deleted = true;
        finish();
    }
}
