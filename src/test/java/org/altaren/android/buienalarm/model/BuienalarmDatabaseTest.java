/*
 * One pass over BuienalarmDatabase's main operations against the Robolectric application's
 * database. It stores a static location and reads it back with its forecast, adds the dynamic
 * location and checks list order, links the location to a quadindex topic, stores and clears
 * warnings, then deletes both locations. The steps share one database and run in order, so each
 * assertion depends on what earlier steps stored.
 */
package org.altaren.android.buienalarm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.jaldavia.api.android.Model.Datapoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.altaren.android.buienalarm.ManifestProvidersTestRunner;
import org.altaren.android.buienalarm.listener.WarningsListener.WarningLevel;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ManifestProvidersTestRunner.class)
public class BuienalarmDatabaseTest {

    @Test
    public void storesReadsAndDeletesLocationsWarningsAndForecast() {
        BuienalarmDatabase db = BuienalarmDatabase.getInstance(RuntimeEnvironment.getApplication());

        // No dynamic location yet: only the in-memory placeholder comes first.
        assertEquals(-99L, (long) db.getAllLocationsWithFakeDynamicLocation().get(0).getId());
        assertEquals(-1, db.getFirstLocationId());

        StaticLocation home = new StaticLocation();
        home.setTitle("Utrecht");
        home.setLatitude(52.09);
        home.setLongitude(5.12);
        home.setAreNotificationsEnabled(false);
        home.setPrecipitationLevel(PrecipitationLevel.HEAVY);
        home.setPrecipitationForecast(Arrays.asList((byte) 0, (byte) 109, (byte) 77));
        home.setStartingTimestamp(new Date(1_000_000_000L));
        home.setDelta(300);
        // putStaticLocation returns the new row id used for every later lookup and for the delete.
        long id = db.putStaticLocation(home);

        Location read = db.getLocation(id);
        assertTrue(read instanceof StaticLocation);
        assertEquals("Utrecht", read.getTitle());
        assertEquals(52.09, read.getLatitude(), 1e-9);
        assertEquals(PrecipitationLevel.HEAVY, read.getPrecipitationLevel());
        List<Datapoint> series = read.getPrecipitationForecast().getSeries();
        assertEquals(3, series.size());
        // Third point: a start of 1_000_000_000 ms is 1_000_000 s, and two steps of the 300 s
        // delta give 1_000_600, so series timestamps are in seconds.
        assertEquals(1_000_600L, series.get(2).getTimestamp());
        assertEquals(1.0f, series.get(1).getPrecipitationRate(), 1e-4);

        DynamicLocation here = new DynamicLocation();
        here.setTitle("Here");
        here.setAreNotificationsEnabled(false);
        db.putDynamicLocation(here);
        assertEquals(BuienalarmDatabase.DYNAMIC_LOCATION_ID, (long) db.getDynamicLocation().getId());
        // With a real dynamic location stored, the list holds it first and then Utrecht, two
        // entries, with no placeholder added.
        List<Location> all = db.getAllLocationsWithFakeDynamicLocation();
        assertEquals(2, all.size());
        assertTrue(all.get(0) instanceof DynamicLocation);

        db.updateQuadindices(read, Collections.singletonMap("place", "q123.debug"));
        // The lookup matches across case: stored as q123.debug, found as Q123.DEBUG.
        assertEquals(id, (long) db.getLocationsByQuadindex("Q123.DEBUG").get(0).getId());
        // The stored place has notifications switched off, and the test expects no subscription
        // for its quadindex.
        assertFalse(db.shouldBeSubscribedToQuadindex("q123.debug"));
        assertTrue(db.getLocationsByQuadindex("q999").isEmpty());

        Warning rain = new Warning();
        rain.setLevel(WarningLevel.ORANGE);
        rain.setPhenomenon("RR");
        Warning moreRain = new Warning();
        moreRain.setLevel(WarningLevel.YELLOW);
        moreRain.setPhenomenon("RR");
        db.putWarnings(Arrays.asList(rain, moreRain));
        // Both warnings share phenomenon RR, so the highest level is ORANGE over YELLOW and the
        // phenomenon list holds RR only once.
        assertEquals(WarningLevel.ORANGE, db.getHighestWarningLevel());
        assertEquals(Collections.singletonList("RR"), db.getWarningPhenomena());
        db.clearAllWarnings();
        assertEquals(WarningLevel.NONE, db.getHighestWarningLevel());

        // deleteStaticLocation returns true when the row was removed.
        assertTrue(db.deleteStaticLocation(id));
        assertNull(db.getLocation(id));
        db.deleteDynamicLocation();
        assertNull(db.getDynamicLocation());
    }
}
