// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator with 256-pixel tiles, as the real map projects. */
public final class Projection {
    private final LatLng target;
    private final float zoom;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    static double worldX(double lng, double scale) { return (lng + 180) / 360 * scale; }

    static double worldY(double lat, double scale) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
    }

    private double scale() { return 256 * Math.pow(2, zoom); }

    public Point toScreenLocation(LatLng location) {
        double s = scale();
        // Pixels are placed with no bearing or tilt, both of which the real projection takes into
        // account.
        return new Point((int) Math.round(worldX(location.longitude, s) - worldX(target.longitude, s) + width / 2.0),
                (int) Math.round(worldY(location.latitude, s) - worldY(target.latitude, s) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double s = scale();
        double x = worldX(target.longitude, s) + point.x - width / 2.0;
        double y = worldY(target.latitude, s) + point.y - height / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / s))));
        return new LatLng(lat, x / s * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
