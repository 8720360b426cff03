// Stand-in for Play services fused location (a device service): the members this app calls, handing on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Settings are met when the device has a location provider turned on. */
public final class SettingsClient {
    /** LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE */
    static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
    private final Context context;

    SettingsClient(Context context) { this.context = context.getApplicationContext(); }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
            return Tasks.forResult(new LocationSettingsResponse());
        return Tasks.forException(new ApiException(new Status(SETTINGS_CHANGE_UNAVAILABLE)));
    }
}
