package org.altaren.android.buienalarm.event;

/**
 * This event is sent if the location list changed and the pages must show it again
 */
public class RefreshFragmentsEvent {
}
