// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Object> overlays;
    private final PolygonOptions options;

    public Polygon(List<Object> overlays, PolygonOptions options) {
        this.overlays = overlays;
        this.options = options;
    }

    public void remove() { overlays.remove(this); }
}
