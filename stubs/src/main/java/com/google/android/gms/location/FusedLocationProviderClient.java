// Stand-in for Play services fused location (a device service): the members this app calls, handing on to android.location.LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String provider(int priority) {
        return priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    /** The newest fix the device's providers hold, or null when there is none. */
    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String p : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        if (token != null && token.isCancellationRequested()) return Tasks.forCanceled();
        try {
            // Reads the provider's cached fix instead of obtaining a fresh one as the real client
            // does, so the result can be stale.
            Location l = manager.getLastKnownLocation(provider(priority));
            return l != null ? Tasks.forResult(l) : getLastLocation();
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        try {
            // Only the fastest interval reaches LocationManager as the minimum time; the request's
            // interval is ignored here, unlike the real client.
            manager.requestLocationUpdates(provider(request.getPriority()), request.getFastestInterval(), request.getSmallestDisplacement(), callbackIntent);
            return Tasks.forResult(null);
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        manager.removeUpdates(callbackIntent);
        return Tasks.forResult(null);
    }
}
