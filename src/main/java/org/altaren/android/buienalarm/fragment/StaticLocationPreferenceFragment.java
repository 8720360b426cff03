/*
 * Edits the settings of a static location. newInstance stores the id, the title and a
 * static_location flag set to true in the arguments. onCreate makes the title preference echo each
 * new value into its summary, and onStart resets the summary to the title stored in the database.
 */
package org.altaren.android.buienalarm.fragment;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.preference.EditTextPreferenceWithWarning;

public class StaticLocationPreferenceFragment extends LocationPreferenceFragment {

    public static LocationPreferenceFragment newInstance(long locationId, String title) {
        Bundle args = new Bundle();
        args.putLong("location_id", locationId);
        args.putString("location_title", title);
        args.putBoolean("static_location", true);
        LocationPreferenceFragment fragment = new StaticLocationPreferenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the inherited titlePreference field; the cast requires the layout's title
        // preference to be an EditTextPreferenceWithWarning.
        titlePreference = (EditTextPreferenceWithWarning) findPreference(getString(R.string.preference_key_location_title));
        titlePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(String.valueOf(newValue));
                // Returning true accepts the new value, so it is stored as well as shown.
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Location location = BuienalarmDatabase.getInstance(getActivity())
                .getLocation(locationId);
        // An unknown id leaves the summary as it was.
        if (location == null) {
            return;
        }
        EditTextPreference titlePref = (EditTextPreference) findPreference(getString(R.string.preference_key_location_title));
        titlePref.setSummary(location.getTitle());
    }

}
