// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
package com.google.android.gms.maps.model;

/**
 * Printing a bounds gives Object's default text here, unlike the SDK class, whose toString lists
 * both corners.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude)
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        double lng = point.longitude;
        boolean inLng = southwest.longitude <= northeast.longitude
                ? southwest.longitude <= lng && lng <= northeast.longitude
                : southwest.longitude <= lng || lng <= northeast.longitude;
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude && inLng;
    }

    public LatLng getCenter() {
        double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360 : northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + east) / 2);
    }

    @Override public boolean equals(Object o) {
        return o instanceof LatLngBounds && ((LatLngBounds) o).southwest.equals(southwest) && ((LatLngBounds) o).northeast.equals(northeast);
    }

    @Override public int hashCode() { return southwest.hashCode() * 31 + northeast.hashCode(); }
}
