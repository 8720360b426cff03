/*
 * Robolectric tests of the location features: choosing a place in the main screen's location
 * dialog, searching for and saving a place, editing and deleting a place's settings, and tracking
 * the current location from GPS and network fixes. Tests work on the real BuienalarmDatabase and
 * PreferencesHelper state of the Robolectric application. They either click through the UI or call
 * the location code directly, then idle the main looper so posted work completes before asserting.
 * setUp clears two singletons and grants location permissions. The helpers store places, build
 * fake fixes, open the location dialog and collect the activities a screen started.
 */
package org.altaren.android.buienalarm.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.location.Address
import android.location.Location
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.altaren.android.buienalarm.HostGeocoder
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.altaren.android.buienalarm.idleUntil
import org.altaren.android.buienalarm.R
import org.altaren.android.buienalarm.activity.LocationPickerActivity
import org.altaren.android.buienalarm.activity.LocationPreferenceActivity
import org.altaren.android.buienalarm.activity.MainActivity
import org.altaren.android.buienalarm.fragment.LocationDialogFragment
import org.altaren.android.buienalarm.model.BuienalarmDatabase
import org.altaren.android.buienalarm.model.PrecipitationLevel
import org.altaren.android.buienalarm.model.StaticLocation
import org.altaren.android.buienalarm.util.PreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.util.Locale

@RunWith(ManifestProvidersTestRunner::class)
@Config(shadows = [HostGeocoder::class])
class LocationJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so each use fetches the current instance rather than one
     * cached before setUp cleared the field.
     */
    private val db get() = BuienalarmDatabase.getInstance(context)

    @Before
    fun setUp() {
        // each test starts with the app's own data
        for (cls in listOf(BuienalarmDatabase::class.java, LocationManager::class.java)) {
            // Reflection sets the private static field named instance to null on both classes, so
            // state left in that field by an earlier test in the same JVM is not reused.
            cls.getDeclaredField("instance").apply { isAccessible = true; set(null, null) }
        }
        StandInServer.start(0)
        // Both location permissions are granted up front so permission checks in the code under
        // test pass.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Runs the tasks already queued on the main looper; work posted later needs another call or
     * idleUntil.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Stores a place at one fixed coordinate; the id set by putStaticLocation is what later
     * asserts compare against.
     */
    private fun staticLocation(title: String): StaticLocation = StaticLocation().apply {
        setTitle(title); latitude = 52.09; longitude = 5.12
        db.putStaticLocation(this)
    }

    /**
     * The time is stamped with the current clock, as a fresh fix would be.
     */
    private fun fix(latitude: Double, longitude: Double) = Location("gps").apply {
        this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis()
    }

    /**
     * Clicking the title opens LocationDialogFragment under the tag "dialog"; idling lets the
     * fragment transaction commit so the lookup by tag finds it.
     */
    private fun openLocations(activity: MainActivity): AlertDialog {
        activity.findViewById<TextView>(R.id.location_title)!!.performClick()
        idle()
        return (activity.supportFragmentManager.findFragmentByTag("dialog") as LocationDialogFragment).dialog as AlertDialog
    }

    /**
     * Drains Robolectric's queue of started activities until it returns null and returns their
     * class names; each entry is removed as it is read, so a later call sees only activities
     * started after this one.
     */
    private fun started(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    /**
     * getView builds the row's view so performItemClick can hand it to the click listener the way
     * a real tap would.
     */
    private fun pick(activity: MainActivity, row: Int) {
        val list = openLocations(activity).findViewById<ListView>(R.id.listView)!!
        list.performItemClick(list.adapter.getView(row, null, list), row, 0)
        idle()
    }

    @Test
    fun pickingALocationSwitchesTheMainScreenAndEnablingTheCurrentLocationSelectsIt() {
        val utrecht = staticLocation("Utrecht")
        val amsterdam = staticLocation("Amsterdam")
        // The location_id extra in the launch intent selects which stored place the main screen
        // shows first.
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("location_id", utrecht.id)).setup().get()
        idle()
        val title = activity.findViewById<TextView>(R.id.location_title)!!
        assertEquals("Utrecht", title.text.toString())

        // rows: the current location first, then the stored places
        pick(activity, 2)
        assertEquals("Amsterdam", title.text.toString())
        // Row 2 is Amsterdam because row 0 is the current location and row 1 is Utrecht; picking
        // it also records it as the last location.
        assertEquals(amsterdam.id, PreferencesHelper.getInstance(context).lastLocationId)

        // the row's edit button and the dialog's add button open their screens
        val dialog = openLocations(activity)
        val list = dialog.findViewById<ListView>(R.id.listView)!!
        // android.R.id.button1 inside the row view is the row's edit button, expected to start the
        // settings screen for that place.
        list.adapter.getView(2, null, list).findViewById<android.view.View>(android.R.id.button1)!!.performClick()
        assertTrue(LocationPreferenceActivity::class.java.name in started(activity))
        // The positive button is the dialog's add button; idling lets its handler start the
        // picker.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(LocationPickerActivity::class.java.name in started(activity))

        // Row 0 is the current location; choosing it brings up a confirmation dialog, and its
        // positive button turns the dynamic location on.
        pick(activity, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(db.isDynamicLocationEnabled)
        assertEquals(BuienalarmDatabase.DYNAMIC_LOCATION_ID, PreferencesHelper.getInstance(context).lastLocationId)
    }

    @Test
    fun aSearchedPlaceIsSavedAsAStaticLocationWithItsShortcutAndShownNext() {
        // setup() takes the activity through create, start, resume and becoming visible.
        val controller = Robolectric.buildActivity(LocationPickerActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.search)!!.apply {
            setText("amster")
            // Sending IME_ACTION_SEARCH to the field starts the search, as the keyboard's search
            // key would.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        val results = activity.findViewById<ListView>(R.id.results)!!
        // Results arrive asynchronously, so the test waits until the adapter has a row instead of
        // idling once.
        idleUntil { results.adapter.count > 0 }
        assertEquals("Amsterdam, Noord-Holland", results.adapter.getItem(0))

        results.performItemClick(results.adapter.getView(0, null, results), 0, 0)
        idle()

        // single() fails unless exactly one static location exists, so choosing a result must
        // store one place and no duplicate.
        val saved = db.allStaticLocations.single()
        assertEquals(listOf("Amsterdam", "NL"), listOf(saved.title, saved.countryCode))
        assertEquals(52.3676, saved.latitude, 1e-6)
        assertEquals(saved.id, PreferencesHelper.getInstance(context).lastLocationId)
        assertTrue(activity.isFinishing)
        val shortcuts = context.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts
        // The dynamic shortcut's id is the saved location id as a string, and its short label is
        // the place name without the region shown in the result row.
        assertEquals(listOf(saved.id.toString()), shortcuts.map { it.id })
        assertEquals("Amsterdam", shortcuts[0].shortLabel)
    }

    @Test
    fun locationSettingsAreSavedBackWhenLeavingAndDeleteRemovesTheLocation() {
        val location = staticLocation("Utrecht")
        // a time left in the file by another location's settings is not taken over
        context.getSharedPreferences("dummy_preferences", Context.MODE_PRIVATE).edit()
            .putLong(context.getString(R.string.preference_key_start_time), 12345L).commit()

        val controller = Robolectric.buildActivity(LocationPreferenceActivity::class.java,
            LocationPreferenceActivity.getIntent(context, location.id)).setup()
        idle()
        // The settings fragment is a framework PreferenceFragment, so it is found through
        // fragmentManager, not supportFragmentManager.
        val fragment = controller.get().fragmentManager.findFragmentById(R.id.preferences_container) as PreferenceFragment
        (fragment.findPreference(context.getString(R.string.preference_key_location_title)) as EditTextPreference).text = "Home"
        (fragment.findPreference(context.getString(R.string.preference_key_precipitation_level)) as ListPreference).value = "2"
        (fragment.findPreference(context.getString(R.string.preference_key_notifications_enabled)) as CheckBoxPreference).isChecked = false
        // Pausing is where the edited values are written back to the database, which the reads
        // below check.
        controller.pause()

        val saved = db.getLocation(location.id)
        assertEquals("Home", saved.title)
        // The list value "2" is stored as PrecipitationLevel.HEAVY.
        assertEquals(PrecipitationLevel.HEAVY, saved.precipitationLevel)
        assertFalse(saved.areNotificationsEnabled)
        assertTrue(saved.isEnabledForeTheEntireDay)
        assertNull(saved.startTime)

        // resume() brings the screen back so its delete button can be clicked; the following
        // pause() runs the save path again and must not bring the deleted place back.
        controller.resume()
        controller.get().findViewById<android.view.View>(R.id.delete_location)!!.performClick()
        controller.pause()
        assertNull(db.getLocation(location.id))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun theCurrentLocationTakesTheFixWithItsAddressAndFollowsLaterFixes() {
        // A plain AppCompatActivity is enough as the activity createDynamicLocation takes.
        val activity: Activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        HostGeocoder.addresses = listOf(Address(Locale.US).apply {
            locality = "Utrecht"; adminArea = "Utrecht"; countryCode = "NL"; countryName = "Netherlands"
        })
        val locationManager = context.getSystemService(android.location.LocationManager::class.java)
        // Both providers are enabled: GPS supplies the last known fix for the first lookup, and
        // the network provider delivers the later fix.
        shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix(52.09, 5.12))
        db.createDynamicLocation(activity)

        var holder: LocationHolder? = null
        // The error callback rethrows so a failed lookup fails the test instead of leaving holder
        // null; idleUntil then waits for the asynchronous success.
        LocationManager.getInstance().getLocationWithAddress(context).subscribe({ holder = it }, { throw it })
        idleUntil { holder != null }
        // Title and country come from the Address given to HostGeocoder, not from the coordinates.
        assertEquals("Utrecht", db.dynamicLocation.title)
        assertEquals("NL", db.dynamicLocation.countryCode)

        // a later fix reaches LocationUpdatesBroadcastReceiver through the updates' PendingIntent
        shadowOf(locationManager).simulateLocation(android.location.LocationManager.NETWORK_PROVIDER, fix(51.92, 4.48))
        idle()
        // its address lookup runs on the geocoding thread, and the store follows on the main looper
        GeocoderTask.executor.submit {}.get()
        idle()
        // The stored coordinates now match the second fix, not the last known one set earlier.
        assertEquals(51.92, db.dynamicLocation.latitude, 1e-6)
        assertEquals(4.48, db.dynamicLocation.longitude, 1e-6)
    }
}
