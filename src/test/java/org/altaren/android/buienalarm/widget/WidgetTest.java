/*
 * Tests the graph home-screen widget: placement through the configure activity and drawing from
 * the server's series, the refresh and open-app clicks, and a redraw from a forecast stored on the
 * location. The HostAppWidgetManager shadow applies partial updates to the widget's view, so the
 * tests read real views. store, awaitGraph and text are package-level statics, so
 * PeriodicWidgetUpdateTest reuses them. awaitGraph polls until the hour-mark container has
 * children.
 */
package org.altaren.android.buienalarm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.altaren.android.buienalarm.ManifestProvidersTestRunner;
import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.LaunchActivity;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.StaticLocation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(ManifestProvidersTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class WidgetTest {
    private Context context;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(context);
    }

    /**
     * Saves a static location with only title and coordinates set, leaving notifications at their
     * default.
     */
    static Location store(String title, double latitude, double longitude) {
        Location location = new StaticLocation();
        location.setTitle(title);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.save();
        return location;
    }

    /**
     * Polls up to 200 rounds of 20 ms while the hour-mark container is empty, idling the main
     * looper each round; it does not fail on timeout itself, but the progress bar must be
     * invisible, marking drawing as finished, and callers check the child count.
     */
    static View awaitGraph(int appWidgetId) throws InterruptedException {
        View widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(appWidgetId);
        ViewGroup hourMarks = widget.findViewById(R.id.hourmarks_container);
        for (int i = 0; i < 200 && hourMarks.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.progress_bar).getVisibility());
        return widget;
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void configureThenUpdateShowsTheServersSeries() throws Exception {
        StandInServer.start(0);
        Location location = store("Utrecht", 52.09, 5.12);
        // Places a widget on the shadow host and returns its id, which keys the widget's
        // preferences below.
        int appWidgetId = shadowOf(manager).createWidget(GraphAppWidgetProvider.class, R.layout.appwidget_graph);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        GraphAppWidgetConfigureActivity activity = Robolectric.buildActivity(GraphAppWidgetConfigureActivity.class, configure).setup().get();
        Spinner locations = activity.findViewById(R.id.locationSpinner);
        // Selects the spinner row whose location id matches the saved one by calling the selection
        // listener directly.
        for (int i = 0; i < locations.getCount(); i++) {
            if (((Location) locations.getItemAtPosition(i)).getId().equals(location.getId())) {
                locations.getOnItemSelectedListener().onItemSelected(locations, null, i, i);
            }
        }
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(4);
        // Placing the widget finishes the activity; idling the looper lets the result and the
        // first update run.
        activity.findViewById(R.id.placeWidget).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A seek bar progress of 4 is stored as 40, so the activity stores ten times the progress
        // as the background transparency percentage.
        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(context).getInt(
                GraphAppWidgetProvider.generatePreferencesKey(appWidgetId, GraphAppWidgetProvider.KeyType.TRANSPARENT_BACKGROUND_PERCENTAGE), 0));
        View widget = awaitGraph(appWidgetId);
        assertEquals("Utrecht", text(widget, R.id.location_title));
        // Without a chosen unit the temperature is shown in Celsius.
        assertTrue(text(widget, R.id.tvTemperature).endsWith("°C"));
        ViewGroup hourMarks = widget.findViewById(R.id.hourmarks_container);
        // The server's series yields 25 hour marks, at least two of them labelled with text.
        assertEquals(25, hourMarks.getChildCount());
        int labelled = 0;
        for (int i = 0; i < hourMarks.getChildCount(); i++) {
            labelled += ((TextView) hourMarks.getChildAt(i)).getText().length() > 0 ? 1 : 0;
        }
        assertTrue(labelled >= 2);

        // the refresh button's broadcast draws the graph again
        hourMarks.removeAllViews();
        // The marks are cleared first, so 25 children after the refresh click prove the graph was
        // drawn again.
        widget.findViewById(R.id.refresh_button).performClick();
        awaitGraph(appWidgetId);
        assertEquals(25, hourMarks.getChildCount());

        // Clicking the background opens LaunchActivity with the widget's location id as the
        // location_id extra.
        widget.findViewById(R.id.relativeBackground).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals((long) location.getId(), open.getLongExtra("location_id", -1));
    }

    @Test
    public void perLocationRedrawUsesTheStoredForecast() throws Exception {
        // No server is started here; the drawing must come from the forecast stored on the
        // location.
        Location location = store("Zeist", 52.08, 5.23);
        List<Byte> forecast = new ArrayList<>();
        // Twelve forecast values 0, 10, …, 110, with a delta of 300 and a temperature of 12.
        for (int i = 0; i < 12; i++) {
            forecast.add((byte) (i * 10));
        }
        location.setPrecipitationForecast(forecast);
        location.setStartingTimestamp(new Date());
        location.setDelta(300);
        location.setTemperature(12);
        location.save();
        int appWidgetId = shadowOf(manager).createWidget(GraphAppWidgetProvider.class, R.layout.appwidget_graph);
        // Stores the location id under the widget's preference key, taking the place of the
        // configure step.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(
                GraphAppWidgetProvider.generatePreferencesKey(appWidgetId, GraphAppWidgetProvider.KeyType.LOCATION_ID), location.getId()).commit();

        // Triggers a redraw of every widget showing this location id.
        GraphAppWidgetProvider.triggerUpdateForLocationId(context, location.getId());

        View widget = awaitGraph(appWidgetId);
        assertEquals("Zeist", text(widget, R.id.location_title));
        assertEquals("12°C", text(widget, R.id.tvTemperature));
        // Twelve hour marks, one per stored forecast value, against 25 for the server's series.
        assertEquals(12, ((ViewGroup) widget.findViewById(R.id.hourmarks_container)).getChildCount());
    }
}
