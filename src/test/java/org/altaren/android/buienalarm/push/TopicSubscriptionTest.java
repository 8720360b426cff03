/*
 * Checks that saving a location with notifications enabled ends with the database holding a
 * quadindex map answered by the local server, and that a boot-completed broadcast restarts
 * position monitoring, replaces a stale map and broadcasts a widget update. setUp starts the
 * server and takes the database singleton before each test, and save persists static locations.
 * awaitQuadindices then re-reads a location from the database until its map is filled and free of
 * a given old value. Between reads it runs the main looper so that replies posted there can land.
 */
package org.altaren.android.buienalarm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import java.util.Collections;
import java.util.Map;

import org.altaren.android.buienalarm.ManifestProvidersTestRunner;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.DynamicLocation;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.StaticLocation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(ManifestProvidersTestRunner.class)
public class TopicSubscriptionTest {
    private Context context;
    private BuienalarmDatabase db;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any location is saved, since awaitQuadindices fails
        // when no map arrives from it.
        StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        db = BuienalarmDatabase.getInstance(context);
    }

    /**
     * Builds a static location with notifications enabled and persists it; the returned object
     * carries the id that awaitQuadindices reads back from the database.
     */
    private Location save(String title, double latitude, double longitude) {
        Location location = new StaticLocation();
        location.setTitle(title);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAreNotificationsEnabled(true);
        location.save();
        return location;
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, roughly five seconds plus looper work, reading a
     * fresh copy of the location each round; it returns once the map is non-empty and holds no
     * value equal to old, and callers pass null when no earlier value is to be excluded.
     */
    private Map<String, String> awaitQuadindices(Location location, String old) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Map<String, String> quadindices = db.getLocation(location.getId()).getQuadindices();
            if (!quadindices.isEmpty() && !quadindices.containsValue(old)) {
                return quadindices;
            }
            Thread.sleep(20);
            // Running the tasks queued on the main looper lets work posted there after a server
            // reply finish before the next read.
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no quadindices from the server");
    }

    @Test
    public void savingALocationStoresTheServersQuadindices() throws Exception {
        Map<String, String> utrecht = awaitQuadindices(save("Utrecht", 52.09, 5.12), null);
        Map<String, String> paris = awaitQuadindices(save("Paris", 48.86, 2.35), null);

        // Two different coordinates must give different maps, showing the stored values depend on
        // position rather than being fixed.
        assertNotEquals(utrecht, paris);
        // Any one value serves as a topic: the database must both want a subscription to it and
        // map it back to the Utrecht location.
        String topic = utrecht.values().iterator().next();
        assertTrue(db.shouldBeSubscribedToQuadindex(topic));
        assertEquals("Utrecht", db.getLocationsByQuadindex(topic).get(0).getTitle());
    }

    @Test
    public void bootRestartsMonitoringResubscribesAndUpdatesTheWidgets() throws Exception {
        Location location = save("Utrecht", 52.09, 5.12);
        awaitQuadindices(location, null);
        // Overwrites the stored map with a single "p" to "old.debug" entry, so the later wait can
        // tell a fresh server answer from this stale one.
        db.updateQuadindices(location, Collections.singletonMap("p", "old.debug"));
        // Granting fine location permission is what allows the dynamic location below to start
        // position monitoring on boot.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location current = new DynamicLocation();
        current.setAreNotificationsEnabled(true);
        current.save();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receiver and whatever it posts run before the
        // assertions.
        ShadowLooper.idleMainLooper();
        // the current location's monitoring is restarted
        LocationManager system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one request on the network provider: monitoring of the current location was
        // started once.
        assertEquals(1, shadowOf(system).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

        // Waits until "old.debug" is gone from the map, then requires a subscription to one of the
        // new values.
        assertTrue(db.shouldBeSubscribedToQuadindex(awaitQuadindices(location, "old.debug").values().iterator().next()));
        boolean widgetsUpdated = false;
        // Scans every broadcast the application sent; the OR-assignment keeps a match found
        // anywhere in the list.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            widgetsUpdated |= "org.altaren.android.drops.intent.action.UPDATE_WIDGET".equals(broadcast.getAction());
        }
        assertTrue(widgetsUpdated);
    }
}
