package org.altaren.android.buienalarm.event;

/**
 * This event is sent if the location permission is to be asked for
 */
public class RequestLocationPermissionEvent {
}
