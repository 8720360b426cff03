// Stand-in for Play services fused location (a device service): the members this app calls, handing on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;

/** Read from the provider-enabled flag that LocationManager puts into the update intent. */
public final class LocationAvailability {
    private final boolean available;

    private LocationAvailability(boolean available) { this.available = available; }

    public static LocationAvailability extractLocationAvailability(Intent intent) {
        if (intent == null || !intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) return null;
        return new LocationAvailability(intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, false));
    }

    public boolean isLocationAvailable() { return available; }
}
