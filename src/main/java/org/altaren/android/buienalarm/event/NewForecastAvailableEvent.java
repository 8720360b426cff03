package org.altaren.android.buienalarm.event;

/**
 * This event is sent if new forecast data has been made available
 */
public class NewForecastAvailableEvent {
    /**
     * Id of the location whose forecast changed, for matching against a fragment's locationId.
     */
    private long locationId;

    public NewForecastAvailableEvent(long locationId){
        this.locationId = locationId;
    }

    public long getLocationId() {
        return locationId;
    }
}
