// Stand-in for Play services fused location (a device service): the members this app calls, handing on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;

/** Read from the fix that LocationManager puts into the update intent. */
public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) { this.locations = locations; }

    public static LocationResult extractResult(Intent intent) {
        Location location = intent == null ? null : intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        return location == null ? null : new LocationResult(Collections.singletonList(location));
    }

    public Location getLastLocation() { return locations.get(locations.size() - 1); }

    public List<Location> getLocations() { return locations; }
}
