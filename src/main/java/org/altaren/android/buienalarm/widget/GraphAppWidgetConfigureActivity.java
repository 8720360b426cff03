/*
 * Runs as the setup screen for a graph widget. It reads the widget id from the launching intent,
 * fills a spinner with saved locations, and lets the user set a background transparency with a
 * seek bar and choose whether to show temperature. Pressing the place button stores these choices
 * in the default shared preferences under keys tied to this widget id, returns the id as an OK
 * result and broadcasts an update to GraphAppWidgetProvider. The spinner callback and the seek bar
 * listener write fields that the save step reads later.
 */
package org.altaren.android.buienalarm.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.adapter.LocationAdapter;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.DynamicLocation;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.util.PreferencesHelper;

public class GraphAppWidgetConfigureActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Stays invalid unless the launching intent's extras carry a widget id.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Written by onItemSelected and read when the place button is clicked; it holds 0 until the
     * spinner reports a selection.
     */
    long selectedLocationId;
    /**
     * Always a multiple of ten, because the seek bar listener multiplies progress by 10.
     */
    int transparentPercentage = 0;
    SeekBar seekBar;

    private void saveWidgetConfiguration(long locationId) {

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        // Pushes the widget layout with the progress bar and graph hidden, so the widget shows no
        // graph until the provider draws one.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.appwidget_graph);
        views.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
        views.setViewVisibility(R.id.graph_imageView, View.INVISIBLE);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        CheckBox temperatureCheckbox = (CheckBox) findViewById(R.id.temperatureCheckbox);

        // Save the location id to persistent storage, so it can be retrieved when needed to
        // update this widget
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GraphAppWidgetConfigureActivity.this);
        SharedPreferences.Editor preferencesEditor = prefs.edit();
        // Each key is built from the widget id, so several placed widgets keep separate location,
        // transparency and temperature settings.
        preferencesEditor.putLong(GraphAppWidgetProvider.generatePreferencesKey(appWidgetId, GraphAppWidgetProvider.KeyType.LOCATION_ID),
                locationId);
        preferencesEditor.putInt(GraphAppWidgetProvider.generatePreferencesKey(appWidgetId, GraphAppWidgetProvider.KeyType.TRANSPARENT_BACKGROUND_PERCENTAGE),
                transparentPercentage);
        // Save whether to show temperature graph as well
        preferencesEditor.putBoolean(GraphAppWidgetProvider.generatePreferencesKey(appWidgetId, GraphAppWidgetProvider.KeyType.SHOW_TEMPERATURE),
                temperatureCheckbox.isChecked());
        // apply changes the in-memory preferences at once and writes them to disk in the
        // background, before the update broadcast below is sent.
        preferencesEditor.apply();

        // Set the results to RESULT_OK and complete activity
        Intent resultValue = new Intent();
        // The widget host reads the id from the result extras to confirm which widget was
        // configured.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        // Ask for this widget to be updated already
        Intent updateIntent = new Intent(this, GraphAppWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Only this widget id is listed, so the provider refreshes just the new widget.
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
        sendBroadcast(updateIntent);
        finish();
    }

    List<Location> locations;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result starts as canceled, so leaving the screen without pressing the place button
        // gives the host a canceled result.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        setContentView(R.layout.activity_widget_config);
        // The window spans the full width but is only as tall as its content.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        BuienalarmDatabase dbh = BuienalarmDatabase.getInstance(GraphAppWidgetConfigureActivity.this);
        // Make sure to always hide dynamic location
        locations = dbh.getAllLocationsWithoutFakeDynamicLocation();
        // Collect the locations to drop in a separate list and remove them after iterating
        List<Location> locationsToRemove = new ArrayList<>();
        for (Location location : locations) {
            // An entry with id -99 is dropped even after the database call, while any other
            // DynamicLocation stays in the list under a new title.
            if (location.getId() == -99) {
                // Fudge - exclude dynamic location
                locationsToRemove.add(location);
            } else if (location instanceof DynamicLocation) {
                location.setTitle(getString(R.string.current_location));
            }
        }
        // Removing entries inside the for-each loop would throw ConcurrentModificationException,
        // so they are removed here in one call.
        locations.removeAll(locationsToRemove);
        Spinner locationsSpinner = (Spinner) findViewById(R.id.locationSpinner);
        LocationAdapter adapter = new LocationAdapter(this, locations);
        // Spinner rows here select a location only, so their edit buttons are hidden.
        adapter.setShouldShowEditButton(false);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationsSpinner.setAdapter(adapter);
        locationsSpinner.setOnItemSelectedListener(this);
        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GraphAppWidgetConfigureActivity.this);
        // This must run before the empty-list check below, which reads the installed version to
        // choose its message.
        if (prefs.contains("checkbox_use_dynamic_location") && preferencesHelper.getInstalledVersion() == 0) {
            // A dynamic location setting without a recorded installed version is treated as version 192
            preferencesHelper.setInstalledVersion(192);
        }
        seekBar = findViewById(R.id.seekBar);
        TextView transparentPercentageTitleView = findViewById(R.id.transparentPercentageTitle);
        // Starts from the field's initial 0 and appends a percent sign to the formatted string.
        String transparentPercentageTitle = String.format(getString(R.string.transparent_widget_title), transparentPercentage) + "%";
        transparentPercentageTitleView.setText(transparentPercentageTitle);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress,
                                          boolean fromUser) {
                // For example, progress 4 stores 40 and the title then ends in "40%".
                transparentPercentage = progress * 10;
                String transparentPercentageTitle = String.format(getString(R.string.transparent_widget_title), transparentPercentage) + "%";
                transparentPercentageTitleView.setText(transparentPercentageTitle);
            }
            public void onStartTrackingTouch(SeekBar seek) {
            }
            public void onStopTrackingTouch(SeekBar seek) {
            }
        });

        if (locations.size() == 0) {
            findViewById(R.id.options_container).setVisibility(View.GONE);
            TextView message = (TextView) findViewById(R.id.widget_message);
            message.setVisibility(View.VISIBLE);
            // An installed version of 0 also falls in this branch, so an install with no recorded
            // version gets the update message.
            if (preferencesHelper.getInstalledVersion() <= 192) {
                // Installs from version 192 or older are asked to update
                setTitle(getString(R.string.no_locations_update_title));
                message.setText(getString(R.string.no_locations_update_message));
            } else {
                setTitle(getString(R.string.no_locations));
                message.setText(getString(R.string.no_locations_saved_message));
            }
        }
        // Set up the place widget button.
        Button placeWidget = (Button) findViewById(R.id.placeWidget);
        placeWidget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves with the location id from the most recent spinner callback.
                saveWidgetFor(GraphAppWidgetConfigureActivity.this, selectedLocationId);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Uses the Location object's own id, not the row id that the adapter passes in.
        selectedLocationId = ((Location) parent.getItemAtPosition(pos)).getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * A static entry point that passes the call to the given activity's saveWidgetConfiguration.
     */
    static void saveWidgetFor(GraphAppWidgetConfigureActivity graphAppWidgetConfigureActivity, long selectedLocationId) {
        graphAppWidgetConfigureActivity.saveWidgetConfiguration(selectedLocationId);
    }

}
