package org.altaren.android.buienalarm.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.volley.RequestQueue
import com.google.android.gms.maps.model.LatLng
import com.jaldavia.api.android.RadarMapFragment
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.altaren.android.buienalarm.idleUntil
import org.altaren.android.buienalarm.R
import org.altaren.android.buienalarm.fragment.GraphFragment
import org.altaren.android.buienalarm.fragment.NoLocationsPromptFragment
import org.altaren.android.buienalarm.fragment.PermissionRequestFragment
import org.altaren.android.buienalarm.model.BuienalarmDatabase
import org.altaren.android.buienalarm.model.StaticLocation
import org.altaren.android.buienalarm.util.PreferencesHelper
import org.altaren.android.buienalarm.util.VolleySingleton
import org.altaren.android.buienalarm.view.GraphView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

@RunWith(ManifestProvidersTestRunner::class)
class MainActivityTest {
    /**
     * The Robolectric application serves as the database context and as the source of the string
     * resources compared against.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        // Sets the static `instance` field to null by reflection, so `getInstance` opens a fresh
        // database and locations stored by an earlier test do not remain.
        BuienalarmDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true; set(null, null) }
        StandInServer.start(0)
    }

    @After
    fun tearDown() {
        // Safe calls, because some tests destroy the activity themselves and set `controller` to
        // null.
        controller?.pause()?.stop()?.destroy()
    }

    /** MainActivity as LaunchActivity starts it, with the id of a stored static location; its title shows. */
    private fun start(): MainActivity {
        val location = StaticLocation().apply { setTitle("Utrecht"); latitude = 52.09; longitude = 5.12 }
        // The id returned for the stored location is the `location_id` extra that the activity is
        // started with.
        val id = BuienalarmDatabase.getInstance(context).putStaticLocation(location)
        controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra("location_id", id)).setup()
        val activity = controller!!.get()
        // The title proves the activity loaded the stored location before any tab is checked.
        assertEquals("Utrecht", activity.requireViewById<TextView>(R.id.location_title).text.toString())
        return activity
    }

    private fun page(activity: MainActivity, index: Int): View {
        // Setting the item and idling the main looper lets the page change and fragment creation
        // run before `requireView`, which throws if no view exists yet.
        activity.requireViewById<ViewPager>(R.id.container).currentItem = index
        shadowOf(Looper.getMainLooper()).idle()
        return activity.pagerAdapter.getItem(index).requireView()
    }

    /** The weather tab's daily list, once the forecast has come. */
    private fun longTerm(activity: MainActivity) =
        activity.pagerAdapter.getItem(2).childFragmentManager.findFragmentById(R.id.weatherLongContainer)

    @Test
    fun theGraphTabShowsTheServersSeriesAndTemperature() {
        val view = page(start(), 0)
        val description = view.requireViewById<TextView>(R.id.txtForecastDescription)
        val temperature = view.requireViewById<TextView>(R.id.txtTemperature)
        // Both texts are filled from the server's answer, so the test waits for both before
        // checking the degree unit.
        idleUntil { description.text.isNotEmpty() && temperature.text.isNotEmpty() }
        assertTrue(temperature.text.endsWith(context.getString(R.string.degree_symbol)))
        // a touch on the graph shows the rate of the point touched
        val graph = view.requireViewById<GraphView>(R.id.graphView)
        // An ACTION_DOWN at the horizontal middle and 1 px from the top, with down time, event
        // time and meta state all 0.
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, graph.width / 2f, 1f, 0))
        // The touched point's rate is written with the unit string at its end.
        assertTrue(view.requireViewById<TextView>(R.id.txtAmount).text.endsWith(context.getString(R.string.mmpu)))
    }

    @Test
    fun theRadarTabShowsTheServersFramesAroundTheLocation() {
        val activity = start()
        page(activity, 1)
        val map = activity.pagerAdapter.radarFragment.childFragmentManager
            .findFragmentById(R.id.map_container) as RadarMapFragment
        // More than one frame is needed for the animation to run, and the map bounds must contain
        // the stored point.
        idleUntil { map.frames.isNotEmpty() }
        assertTrue(map.frames.size > 1)
        assertTrue(map.bounds.contains(LatLng(52.09, 5.12)))
        assertTrue(map.isAnimationRunning)
        // A reload that answers as the screen closes leaves no animation running after it.
        map.loadFrames(true)
        // One idle sends the reload request off the main thread.
        val main = shadowOf(Looper.getMainLooper()).apply { idle() }
        val end = System.currentTimeMillis() + 5000
        // Waits while the main looper stays idle, meaning until the network answer posts its work,
        // for up to 5 s.
        while (main.isIdle && System.currentTimeMillis() < end) Thread.sleep(20)
        // Destroying the activity now puts the answer's posted work after the screen has closed.
        controller!!.pause().stop().destroy()
        controller = null
        // Runs the late answer's work on the destroyed screen; the animation must stay stopped.
        main.idle()
        assertFalse(map.isAnimationRunning)
    }

    @Test
    fun theRadarTabOpensInALocaleWhoseRegionIsANumber() {
        val default = Locale.getDefault()
        // A locale whose region is "419" rather than a two-letter code; the test passes if the
        // frames load without throwing.
        Locale.setDefault(Locale("es", "419"))
        try {
            val activity = start()
            page(activity, 1)
            val map = activity.pagerAdapter.radarFragment.childFragmentManager
                .findFragmentById(R.id.map_container) as RadarMapFragment
            idleUntil { map.frames.isNotEmpty() }
        } finally {
            // Restores the JVM-wide default locale so the locale change does not carry into other
            // tests.
            Locale.setDefault(default)
        }
    }

    @Test
    fun theWeatherTabShowsNowHourlyAndDaily() {
        val activity = start()
        page(activity, 2)
        val children = activity.pagerAdapter.getItem(2).childFragmentManager
        // The daily list is the last part to appear, so waiting for it lets the now and hourly
        // checks run at once.
        idleUntil { longTerm(activity)?.view != null }
        val now = children.findFragmentById(R.id.weatherNowContainer)!!.requireView()
        assertTrue(now.requireViewById<TextView>(R.id.tvTemperature).text.isNotEmpty())
        val hourly = children.findFragmentById(R.id.weatherShortContainer)!!.requireView()
        assertTrue(hourly.requireViewById<LinearLayout>(R.id.llColumns).childCount > 0)
        val daily = longTerm(activity)!!.requireView()
        assertTrue(daily.requireViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun theWeatherTabPlacesItsLongTermBannerWhateverTheOrderOfRowBindsAndAdAnswers() {
        val activity = start()
        // the ad answers wait until the rows are bound; then the test knows when each answer is on the main looper
        val queue = VolleySingleton.getInstance(context).requestQueue
        // Counts of targeting requests queued and of those whose network dispatch has finished.
        val (asked, answered) = AtomicInteger() to AtomicInteger()
        queue.addRequestEventListener { request, event ->
            if (request.url.contains("targetting") && event == RequestQueue.RequestEvent.REQUEST_QUEUED) asked.incrementAndGet()
            if (request.url.contains("targetting") && event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) answered.incrementAndGet()
        }
        // Stopping the queue holds every request, including the ad answers, while the rows are
        // being bound.
        queue.stop()
        page(activity, 2)
        fun banner() = longTerm(activity)?.childFragmentManager?.findFragmentByTag("banner2_fragment")?.view
        // Waits until row 4 has a view holder, meaning the rows are bound before any ad answer
        // exists.
        idleUntil { (longTerm(activity)?.view as RecyclerView?)?.findViewHolderForAdapterPosition(4) != null }
        val rows = longTerm(activity)!!.requireView() as RecyclerView
        // row 4's ad answer arrives, and the rows are made again before a transaction posted by it would run
        queue.start()
        val end = System.currentTimeMillis() + 5000
        // Waits until every targeting request asked for has finished network dispatch, for up to 5
        // s.
        while (answered.get() < asked.get() && System.currentTimeMillis() < end) Thread.sleep(20)
        // Posted after the answers' delivery, this self-assignment makes the RecyclerView rebind
        // its rows before any work those answers post in turn.
        Handler(Looper.getMainLooper()).post { rows.adapter = rows.adapter }
        shadowOf(Looper.getMainLooper()).idle()
        // The banner must still end up attached inside a FragmentContainerView after the rebind.
        assertTrue(banner()!!.parent is FragmentContainerView)
        // the tab left and opened again, ten times
        repeat(10) {
            page(activity, 0)
            page(activity, 2)
            // Each return to the tab waits until the banner is attached again.
            idleUntil { banner()?.parent != null }
        }
        assertTrue((longTerm(activity)!!.requireView() as RecyclerView).childCount > 0)
    }

    @Test
    fun deletingTheShownLocationSwitchesToTheNextAndItsWeatherTabKeepsWorking() {
        val activity = start()
        // A second location, so deleting the shown one leaves Zwolle as the next.
        BuienalarmDatabase.getInstance(context).putStaticLocation(StaticLocation().apply { setTitle("Zwolle"); latitude = 52.52; longitude = 6.08 })
        fun weatherShown() = idleUntil { longTerm(activity)?.view != null }
        page(activity, 2)
        weatherShown()

        // The main screen is paused and stopped while the settings screen covers it, then
        // restarted afterwards.
        controller!!.pause().stop()
        val settings = Robolectric.buildActivity(LocationPreferenceActivity::class.java,
            LocationPreferenceActivity.getIntent(context, PreferencesHelper.getInstance(context).lastLocationId)).setup()
        settings.get().requireViewById<View>(R.id.delete_location).performClick()
        settings.pause().stop().destroy()
        // Restarting and resuming makes the activity load again after the deletion.
        controller!!.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Zwolle", activity.requireViewById<TextView>(R.id.location_title).text.toString())
        // the weather tab left and shown again, with the purchases answer its banners wait for
        page(activity, 0)
        page(activity, 2)
        weatherShown()
    }

    @Test
    fun thePagerShowsTheNoLocationsPageThePermissionPageOrTheLocationPages() {
        // Started with no location id and an empty database.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        val pager = activity.requireViewById<ViewPager>(R.id.container)
        fun shown() = (pager.adapter as FragmentStatePagerAdapter).getItem(0)
        assertTrue(shown() is NoLocationsPromptFragment)
        // With no locations, the title falls back to the app name.
        assertEquals(context.getString(R.string.app_name), activity.requireViewById<TextView>(R.id.location_title).text.toString())

        // the current location is on, without the permission to find it
        BuienalarmDatabase.getInstance(context).createDynamicLocation(activity)
        // A pause and resume make the pager read the locations and permissions again.
        controller!!.pause().resume()
        assertTrue(shown() is PermissionRequestFragment)

        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        controller!!.pause().resume()
        assertTrue(shown() is GraphFragment)
        // Once a location is usable, the pager has three tabs: graph, radar and weather.
        assertEquals(3, pager.adapter!!.count)
    }

    @Test
    fun theBackgroundLocationBannerShowsWhileTheCurrentLocationsAlertsLackThatPermission() {
        // Fine location is granted before the start, so only background location is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The current location is created in a first activity, and a second one is then built so
        // that it sees that location from creation.
        BuienalarmDatabase.getInstance(context).createDynamicLocation(controller!!.get())
        controller!!.pause().stop().destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        val banner = activity.requireViewById<View>(R.id.permissions_container)
        assertEquals(View.VISIBLE, banner.visibility)
        // resolving hides it and asks
        activity.requireViewById<View>(R.id.button_resolve_permissions).performClick()
        assertEquals(View.GONE, banner.visibility)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Once background location is granted, a newly built activity must keep the banner hidden.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        controller!!.pause().stop().destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(View.GONE, controller!!.get().requireViewById<View>(R.id.permissions_container).visibility)
    }
}
