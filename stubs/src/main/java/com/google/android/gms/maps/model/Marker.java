// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Object> overlays;
    private final LatLng position;

    public Marker(List<Object> overlays, MarkerOptions options) {
        this.overlays = overlays;
        this.position = options.position;
    }

    public void remove() { overlays.remove(this); }
}
