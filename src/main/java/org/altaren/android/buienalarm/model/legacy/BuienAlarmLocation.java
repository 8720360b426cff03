/*
 * Mutable holder for one saved location: coordinates, an integer id, the integer pair x/y, address
 * parts (thoroughfare, locality), an optional user-given name and a guid string, each with a plain
 * getter and setter. getDisplayName and getLatLng derive their values from the stored fields on
 * every call, and toString gives a one-line summary. Nothing is validated, so unset fields stay at
 * 0 or null.
 */
package org.altaren.android.buienalarm.model.legacy;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Represents a location BuienAlarm can work with.
 */
public class BuienAlarmLocation {

    protected static String TAG = "BuienAlarmLocation";

    protected double latitude;
    protected double longitude;
    protected int locationId;
    protected int x;
    protected int y;
    protected String customName;
    protected String thoroughfare;
    protected String locality;
    protected String guid;

    public String getCustomName() {
        return this.customName;
    }

    /**
     * Prefers the custom name when it is neither null nor empty, otherwise falls back to locality,
     * which may itself be null; e.g. customName "" with locality "Utrecht" yields "Utrecht".
     */
    public String getDisplayName() {
        return !TextUtils.isEmpty(this.getCustomName()) ? this.getCustomName() : this.getLocality();
    }

    public String getGuid() {
        return this.guid;
    }

    /**
     * Builds a new LatLng on each call, so later setLatitude/setLongitude calls show up in later
     * calls but not in objects already returned.
     */
    public LatLng getLatLng() {
        return new LatLng(this.getLatitude(), this.getLongitude());
    }

    public double getLatitude() {
        return this.latitude;
    }

    public String getLocality() {
        return this.locality;
    }

    public int getLocationId() {
        return this.locationId;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getThoroughfare() {
        return this.thoroughfare;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setLatitude(double lat) {
        this.latitude = lat;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setLocationId(int id) {
        this.locationId = id;
    }

    public void setLongitude(double lon) {
        this.longitude = lon;
    }

    public void setThoroughfare(String thoroughfare) {
        this.thoroughfare = thoroughfare;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        // Concatenates id, coordinates and custom name, e.g. "3 => 52.1,5.1 null" when no custom
        // name is set.
        return locationId + " => " + latitude + "," + longitude + " " + getCustomName();
    }
}
