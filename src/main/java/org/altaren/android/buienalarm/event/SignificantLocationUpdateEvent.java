package org.altaren.android.buienalarm.event;

import org.altaren.android.buienalarm.model.Location;

/**
 * This event is sent if the location has changed significantly
 */
public class SignificantLocationUpdateEvent {
    /**
     * Stored as given. Receivers see the same Location instance, and it may be null.
     */
    private final Location location;

    public SignificantLocationUpdateEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

}
