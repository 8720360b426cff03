package org.altaren.android.buienalarm.event;

/**
 * This event is sent if ads are to be removed
 */
public class RemoveAdsEvent {
}
