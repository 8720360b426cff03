// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<Object> overlays;
    private BitmapDescriptor image;
    private final LatLngBounds bounds;
    private final float transparency;

    public GroundOverlay(List<Object> overlays, GroundOverlayOptions options) {
        this.overlays = overlays;
        this.image = options.image;
        this.bounds = options.bounds;
        this.transparency = options.transparency;
    }

    public void setImage(BitmapDescriptor image) { this.image = image; }

    public BitmapDescriptor getImage() { return image; }

    public LatLngBounds getBounds() { return bounds; }

    public float getTransparency() { return transparency; }

    public void remove() { overlays.remove(this); }
}
