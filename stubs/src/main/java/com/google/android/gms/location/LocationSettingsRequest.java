// Stand-in for Play services fused location (a device service): the members this app calls, handing on to android.location.LocationManager.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) { this.requests = requests; }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) { requests.add(request); return this; }

        public LocationSettingsRequest build() { return new LocationSettingsRequest(requests); }
    }
}
