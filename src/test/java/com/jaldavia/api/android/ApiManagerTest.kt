/*
 * Runs ApiManager's fetches against StandInServer, which is started before each test, and uses
 * blockingGet to wait on each result. Map-based calls get a real SupportMapFragment inside a
 * Robolectric activity, and the main looper is idled so that queued callbacks run. Each test then
 * checks the parsed weather, timeseries and tiles, picks a source from a location and from bounds,
 * and measures how much of a view box overlaps another.
 */
package com.jaldavia.api.android

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The weather and tile parsing through ApiManager against the stand-in server, and the choice of source. */
@RunWith(ManifestProvidersTestRunner::class)
class ApiManagerTest {
    private val amsterdam = LatLng(52.37, 4.90)
    private val berlin = LatLng(52.52, 13.40)
    private lateinit var api: ApiManager

    @Before
    fun setUp() {
        StandInServer.start(0)
        api = ApiManager.getInstance()
        // Runs any tasks queued on the main looper so they finish before a test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun mapAt(target: LatLng, zoom: Float): GoogleMap {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SupportMapFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        var map: GoogleMap? = null
        // getMapAsync delivers on the main looper, so map stays null until the idle below.
        fragment.getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        // Positions the camera so the visible region, which the bounds and tile fetches read, is
        // known.
        map!!.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(target).zoom(zoom).build()))
        return map!!
    }

    @Test
    fun weatherKeepsTheNextDayByTheHour() {
        // Destructures the weather result into current data, the hourly list and an ignored third
        // part.
        val (now, hours, _) = api.fetchWeather(amsterdam).blockingGet()
        assertEquals(24, hours.size)
        // Each hour must span exactly 3600 s and start in the future, so 24 entries cover the next
        // day.
        assertTrue(hours.all { it.timestampTo == it.timestamp + 3600 && it.timestamp * 1000 > System.currentTimeMillis() })
        assertTrue(now.timestamp * 1000 <= System.currentTimeMillis())
    }

    @Test
    fun timeseriesForTheDayAndForTheVisibleBounds() {
        assertTrue(api.fetchTimeseries(amsterdam).blockingGet().series.isNotEmpty())
        assertTrue(api.fetchTimeseriesForBounds(amsterdam, mapAt(amsterdam, 6f))!!.blockingGet().series.isNotEmpty())
    }

    @Test
    fun tilesAreDecodedForTheVisibleRegion() {
        val map = mapAt(amsterdam, 7f)
        val (tiles, box) = api.fetchTiles(map).blockingGet()
        val visible = map.projection.visibleRegion.latLngBounds
        assertTrue(tiles.isNotEmpty())
        // Consecutive tiles must be 300,000 ms, five minutes, apart.
        assertTrue(tiles.zipWithNext().all { (a, b) -> b.timestamp.time - a.timestamp.time == 300_000L })
        // The returned box must reach at least as far west and north as the visible map area.
        assertTrue(box.west <= visible.southwest.longitude && box.north >= visible.northeast.latitude)
    }

    @Test
    fun sourceIsChosenByLocationAndByBounds() {
        assertTrue(api.findSourceByLocation(amsterdam).baseUrl.endsWith("/benelux/"))
        assertTrue(api.findSourceByLocation(berlin).baseUrl.endsWith("/europe/"))
        // A point far outside both regions falls back to the benelux source, while far-away bounds
        // get europe.
        assertTrue(api.findSourceByLocation(LatLng(-40.0, 100.0)).baseUrl.endsWith("/benelux/"))
        assertTrue(api.findSourceByBounds(LatLngBounds(LatLng(50.0, 3.0), LatLng(53.0, 7.0))).baseUrl.endsWith("/benelux/"))
        // Bounds stretching beyond the Benelux area pick the europe source.
        assertTrue(api.findSourceByBounds(LatLngBounds(LatLng(47.0, 6.0), LatLng(55.0, 15.0))).baseUrl.endsWith("/europe/"))
        assertTrue(api.findSourceByBounds(LatLngBounds(LatLng(-40.0, 100.0), LatLng(-30.0, 110.0))).baseUrl.endsWith("/europe/"))
    }

    @Test
    fun intersectionRatioIsTheSharedPartOfTheBounds() = with(api) {
        val view = LatLngBounds(LatLng(0.0, 0.0), LatLng(10.0, 10.0))
        // Against a view spanning 0 to 10 on both axes, the expected ratios are a half, the whole
        // view, and nothing for a box lying entirely beyond it.
        assertEquals(0.5, view.intersectionRatio(Model.BoundingBox(10.0, 5.0, 20.0, 0.0)), 1e-9)
        assertEquals(1.0, view.intersectionRatio(Model.BoundingBox(20.0, -5.0, 20.0, -5.0)), 1e-9)
        assertEquals(0.0, view.intersectionRatio(Model.BoundingBox(30.0, 20.0, 30.0, 20.0)), 1e-9)
    }
}
