package org.altaren.android.buienalarm.event;

/**
 * This event is sent if the consent framework has loaded or the user has made a choice
 */
public class TcfFrameworkLoadedEvent {
}
