// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An unset stroke width and stroke color stay 0 in this stub, while the SDK defaults to width 10
 * and opaque black.
 */
public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    final List<List<LatLng>> holes = new ArrayList<>();
    int fillColor;
    int strokeColor;
    float strokeWidth;

    public PolygonOptions fillColor(int color) { this.fillColor = color; return this; }

    public PolygonOptions strokeColor(int color) { this.strokeColor = color; return this; }

    public PolygonOptions strokeWidth(float width) { this.strokeWidth = width; return this; }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> points) {
        List<LatLng> hole = new ArrayList<>();
        for (LatLng p : points) hole.add(p);
        holes.add(hole);
        return this;
    }
}
