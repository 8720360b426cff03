/*
 * Builds the settings fragment for the dynamic location: newInstance stores the given location id
 * and a false KEY_STATIC_LOCATION flag in the arguments, under keys the parent class defines.
 */
package org.altaren.android.buienalarm.fragment;

import android.os.Bundle;

/**
 * Settings of the dynamic (current) location: notifications only, no title.
 */
public class DynamicLocationPreferenceFragment extends LocationPreferenceFragment {

    public static LocationPreferenceFragment newInstance(long locationId) {
        Bundle args = new Bundle();
        args.putLong(KEY_LOCATION_ID, locationId);
        args.putBoolean(KEY_STATIC_LOCATION, false);
        LocationPreferenceFragment fragment = new DynamicLocationPreferenceFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
