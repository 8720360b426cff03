package org.altaren.android.buienalarm.event;

/**
 * This event is sent if a test push arrived while the app is visible
 */
public class ShowTestPushDialogEvent {
}
