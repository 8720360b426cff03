/*
 * Checks StaticLocation's notification gate and its content URL. mayReceiveNotifications is
 * exercised against the enable switch, the time since the last notification and an optional daily
 * start and stop window. A call that returns true also records the current time as the last
 * notification, which the wholeDay case relies on. getContentUrl is checked to change host with
 * the country code.
 */
package org.altaren.android.buienalarm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.altaren.android.buienalarm.ManifestProvidersTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ManifestProvidersTestRunner.class)
public class LocationTest {

    private static Date hoursFromNow(double hours) {
        // Fractional and negative hours work: -1 gives a time one hour ago, 1.5 ninety minutes
        // ahead.
        return new Date(System.currentTimeMillis() + (long) (hours * TimeUnit.HOURS.toMillis(1)));
    }

    private static StaticLocation location(boolean enabled, Date lastNotification, Date start, Date stop) {
        StaticLocation location = new StaticLocation();
        location.setAreNotificationsEnabled(enabled);
        location.setTimeOfLastNotification(lastNotification);
        // A null start marks the location as enabled for the entire day.
        location.setIsEnabledForTheEntireDay(start == null);
        location.setStartTime(start);
        location.setStopTime(stop);
        return location;
    }

    @Test
    public void notificationsFollowTheSwitchTheSilenceAndTheTimeWindow() {
        Context context = RuntimeEnvironment.getApplication();

        assertFalse(location(false, null, null, null).mayReceiveNotifications(context));
        // A notification one hour ago still falls within the silence, so a new one is refused.
        assertFalse(location(true, hoursFromNow(-1), null, null).mayReceiveNotifications(context));

        StaticLocation wholeDay = location(true, null, null, null);
        assertTrue(wholeDay.mayReceiveNotifications(context));
        // The push time is recorded, so the next one falls in the silence.
        assertTrue(System.currentTimeMillis() - wholeDay.getTimeOfLastNotification().getTime() < 60_000);
        assertFalse(wholeDay.mayReceiveNotifications(context));

        // Three hours after the last notification the silence is over, and now lies inside the
        // window from one hour ago to one hour ahead.
        assertTrue(location(true, hoursFromNow(-3), hoursFromNow(-1), hoursFromNow(1)).mayReceiveNotifications(context));
        // A stop before the start runs on into the next day.
        assertTrue(location(true, null, hoursFromNow(-1), hoursFromNow(-2)).mayReceiveNotifications(context));
        // Both window ends are in the future, so now comes before the start.
        assertFalse(location(true, null, hoursFromNow(1), hoursFromNow(2)).mayReceiveNotifications(context));
    }

    @Test
    public void contentUrlFollowsTheCountry() {
        StaticLocation location = new StaticLocation();
        location.setCity("Utrecht");
        location.setCountryCode("NL");
        assertEquals("https://www.site-nl.example/utrecht-unknown-unknown/", location.getContentUrl());
        // Without a country code the URL moves to the other host while the path keeps the
        // lowercased city.
        location.setCountryCode(null);
        assertEquals("https://www.site-intl.example/utrecht-unknown-unknown/", location.getContentUrl());
    }
}
