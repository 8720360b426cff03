/*
 * Builds a legacy saved place from its stored values, writing each one into a field inherited from
 * BuienAlarmLocation.
 */
package org.altaren.android.buienalarm.model.legacy;

/**
 * A saved place of the legacy database.
 */
public class BuienAlarmStaticLocation extends BuienAlarmLocation {

    /**
     * No value is checked or converted; x, y and locationId are stored exactly as passed.
     */
    public BuienAlarmStaticLocation(double latitude, double longitude, String thoroughfare, String locality, String customName, String guid, int x, int y, int locationId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.thoroughfare = thoroughfare;
        this.locality = locality;
        this.customName = customName;
        this.guid = guid;
        this.x = x;
        this.y = y;
        this.locationId = locationId;
    }
}
