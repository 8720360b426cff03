// Stand-in for Play services fused location (a device service): the members this app calls, handing on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) { return new FusedLocationProviderClient(context); }

    public static SettingsClient getSettingsClient(Context context) { return new SettingsClient(context); }
}
