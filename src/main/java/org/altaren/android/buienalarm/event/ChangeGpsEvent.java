/*
 * Immutable pairing of a location request with the Google API client it goes with, handed out
 * unchanged by two getters; the constructor accepts null for either value.
 */
package org.altaren.android.buienalarm.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

public class ChangeGpsEvent {
    private final LocationRequest locationRequest;
    private final GoogleApiClient googleApiClient;

    public ChangeGpsEvent(LocationRequest locationRequest, GoogleApiClient googleApiClient) {
        this.locationRequest = locationRequest;
        this.googleApiClient = googleApiClient;
    }

    public GoogleApiClient getmGoogleApiClient() {
        return googleApiClient;
    }

    public LocationRequest getmLocationRequest() {
        return locationRequest;
    }
}
