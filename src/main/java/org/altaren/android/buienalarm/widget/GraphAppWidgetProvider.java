/*
 * Keeps home-screen rain-graph widgets current, one saved location per widget. Broadcasts arrive
 * in onReceive, which stores the context in a field, may register this instance for location
 * events, and then either redraws the widgets of one location from stored data or runs
 * updateWidgets. updateWidget reads per-widget settings stored under keys from
 * generatePreferencesKey and shows a placeholder at once. If the widget is due, it fetches a
 * timeseries (and optionally a temperature) off the main thread, and applyGraphData draws the
 * graph, hour marks and click target. onEnabled schedules WidgetUpdateWorker, which sends the
 * custom update broadcast every 30 minutes, and onDisabled cancels it. Helpers read the context,
 * forceUpdate and display fields, so onReceive or onUpdate must set them first.
 */
package org.altaren.android.buienalarm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.api.android.ApiManager;
import com.jaldavia.api.android.Model;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.AppLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.altaren.android.buienalarm.BuienalarmApplication;
import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.LaunchActivity;
import org.altaren.android.buienalarm.event.SignificantLocationUpdateEvent;
import org.altaren.android.buienalarm.location.LocationHolder;
import org.altaren.android.buienalarm.location.LocationManager;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.util.ConversionHelper;
import org.altaren.android.buienalarm.util.FormattingHelper;
import org.altaren.android.buienalarm.view.GraphView;

public class GraphAppWidgetProvider extends AppWidgetProvider {
    public static final String TAG = "BuienalarmWidget";

    /**
     * Each constant selects one key suffix in generatePreferencesKey; LOCATION_ID has no case of
     * its own and reaches the default branch.
     */
    public  enum KeyType {
        LOCATION_ID,
        LAST_UPDATED,
        SHOW_REFRESH_BUTTON,
        SHOW_TEMPERATURE,
        SHOW_TRANSPARENT_BACKGROUND,
        TRANSPARENT_BACKGROUND_PERCENTAGE
    };
    /**
     * Lets filterWidgetIds split widgets by whether their stored location id equals the dynamic
     * location id.
     */
    enum FilterType {
        DYNAMIC_LOCATION_WIDGETS,
        STATIC_LOCATION_WIDGETS
    }

    /**
     * True only when onReceive handled the custom UPDATE_WIDGET action; it bypasses the two-minute
     * throttle in updateWidget.
     */
    private boolean forceUpdate;
    /**
     * Overwritten per widget in updateWidget and applyGraphData before createGraphBitmap reads it,
     * so it holds the setting of the widget being drawn.
     */
    private boolean transparentBackground;
    /**
     * Read from preferences with default 0; any value above 0 replaces the background with a
     * fading alpha.
     */
    private int transparentBackgroundPercentage;
    /**
     * applyGraphData sets this to true just before it uses it to decide the small refresh button's
     * visibility.
     */
    private boolean refreshing;
    /**
     * Defaults to true when the widget has no stored choice; it picks the zipped temperature fetch
     * and the visibility of tvTemperature.
     */
    private boolean showTemperature;
    /**
     * Set by onReceive and onUpdate; every helper builds RemoteViews, preferences and intents from
     * it, so none may run before it is assigned.
     */
    private Context context;
    // The one provider instance that currently listens for location events.
    private static GraphAppWidgetProvider locationSubscriber;

    /**
     * Adds one label per data point, each five minutes after the previous, and prints a time only
     * on whole hours. For example, a start of 13:50 with 4 items gives blank, blank, "14:00",
     * blank. The container is cleared first so repeated updates do not stack labels.
     */
    private void addHourMarks(RemoteViews remoteViews, Date startingTimestamp, int itemCount) {
        remoteViews.removeAllViews(R.id.hourmarks_container);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startingTimestamp);

        for (int i = 0; i < itemCount; i++) {
            RemoteViews hourMarkView = new RemoteViews(context.getPackageName(), R.layout.appwidget_graph_hourmark);

            if (calendar.get(Calendar.MINUTE) == 0) {
                hourMarkView.setTextViewText(R.id.textView, FormattingHelper.formatTime(context, calendar.getTime()));
            } else {
                // Off-hour slots still get a view with empty text, so the row keeps one slot per
                // data point.
                hourMarkView.setTextViewText(R.id.textView, null);
            }

            remoteViews.addView(R.id.hourmarks_container, hourMarkView);
            calendar.add(Calendar.MINUTE, 5);
        }
    }

    /**
     * Used for the placeholder in updateWidget, which shows the title before any graph or
     * temperature is known.
     */
    private RemoteViews buildTitleViews(String title) {
        return buildWidgetViews(title, null);
    }
    /**
     * Inflates a fresh appwidget_graph tree each call. The temperature text is only set when a
     * value is passed; for example, 12 becomes "12°C".
     */
    private RemoteViews buildWidgetViews(String title, Integer temperature) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_graph);
        remoteViews.setTextViewText(R.id.location_title, title);
        if (temperature != null)
            remoteViews.setTextViewText(R.id.tvTemperature, temperature + "°C");
        return remoteViews;
    }

    /**
     * Builds per-widget preference keys from the widget id and a suffix; for example, id 7 with
     * SHOW_TEMPERATURE gives "widget_7_showTemperature", and LOCATION_ID gives
     * "widget_7_locationId". It is public and static, so any code holding a widget id can read or
     * write the same settings.
     */
    public static String generatePreferencesKey(int appWidgetId, KeyType keyType) {
        String keyPrefix = String.format("widget_%d", appWidgetId);
        String key;
        switch (keyType) {
            case LAST_UPDATED:
                key = String.format("%s_lastUpdated", keyPrefix);
                break;
            case SHOW_REFRESH_BUTTON:
                key = String.format("%s_showRefreshButton", keyPrefix);
                break;
            case SHOW_TEMPERATURE:
                key = String.format("%s_showTemperature", keyPrefix);
                break;
           case SHOW_TRANSPARENT_BACKGROUND:
               key = String.format("%s_showTransparentBackground", keyPrefix);
                break;
            case TRANSPARENT_BACKGROUND_PERCENTAGE:
                key = String.format("%s_transparentBackgroundPercentage", keyPrefix);
                break;
            default:
                key = String.format("%s_locationId", keyPrefix);
                break;
        }

        return key;
    }

    /**
     * Sizes the graph bitmap from the default display's metrics before handing it to the image
     * view.
     */
    private void setGraphImage(RemoteViews remoteViews, Date startingTimestamp, List<Model.Datapoint> series, int delta) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;

        // Half of each screen dimension is used; a 1080×2340 display yields a 540×1170 bitmap.
        Bitmap bitmap = createGraphBitmap(screenWidth / 2, screenHeight / 2, startingTimestamp, series, delta);
        remoteViews.setImageViewBitmap(R.id.graph_imageView, bitmap);
    }

    /**
     * Keeps the widget ids whose stored location id matches the requested group, in input order. A
     * widget with no stored id reads as 0, so it counts as dynamic only if DYNAMIC_LOCATION_ID is
     * 0 and as static otherwise.
     */
    private int[] filterWidgetIds(int[] appWidgetIds, FilterType filterType) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        BuienalarmDatabase database = BuienalarmDatabase.getInstance(context);
        List<Integer> result = new ArrayList<>();

        for (int currentWidgetId : appWidgetIds) {
            long locationId = preferences.getLong(generatePreferencesKey(currentWidgetId, KeyType.LOCATION_ID), 0);
            if (locationId == BuienalarmDatabase.DYNAMIC_LOCATION_ID && filterType == FilterType.DYNAMIC_LOCATION_WIDGETS) {
                result.add(currentWidgetId);
            }
            else if (locationId != BuienalarmDatabase.DYNAMIC_LOCATION_ID && filterType == FilterType.STATIC_LOCATION_WIDGETS) {
                result.add(currentWidgetId);
            }
        }

        // The list is copied into an int[] because AppWidgetManager and updateWidgets take
        // primitive arrays.
        int[] widgetIds = new int[ result.size() ];
        for (int i=0; i<result.size(); i++) {
            widgetIds[i] = result.get(i);
        }

        return widgetIds;
    }

    /**
     * Scans every widget of this provider and keeps those bound to locationId. The default of -1
     * keeps widgets with no stored id out of any match; onReceive never calls this with -1 because
     * it returns early for that id.
     */
    private int[] getWidgetIdsForLocation(long locationId, AppWidgetManager appWidgetManager) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<Integer> result = new ArrayList<>();
        int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, GraphAppWidgetProvider.class));

        for (int currentWidgetId : appWidgetIds) {
            if (locationId == preferences.getLong(generatePreferencesKey(currentWidgetId, KeyType.LOCATION_ID), -1)) {
                result.add(currentWidgetId);
            }
        }

        int[] widgetIds = new int[ result.size() ];
        for (int i=0; i<result.size(); i++) {
            widgetIds[i] = result.get(i);
        }

        return widgetIds;
    }

    /**
     * Grid lines and hour text are turned off because addHourMarks draws the hour labels as
     * separate views below the image. The transparentBackground field must already hold the
     * current widget's setting.
     */
    private Bitmap createGraphBitmap(int screenWidth, int screenHeight, Date startingTimestamp, List<Model.Datapoint> series, int delta) {
        GraphView view = new GraphView(context);
        view.setData(series);
        view.setShouldDrawHorizontalLines(false);
        view.setShouldDrawVerticalLine(false);
        view.setShouldDrawHourText(false);
        return view.getGraphViewAsBitmap(screenWidth, screenHeight, transparentBackground);
    }

    /**
     * Saves the resolved place name on the dynamic location, then redraws every widget bound to it
     * through the throttled updateWidget. The dynamic location is fetched again to obtain its id
     * for that lookup.
     */
    private void updateDynamicLocationTitle(String title) {
        BuienalarmDatabase database = BuienalarmDatabase.getInstance(context);

        Location location = database.getDynamicLocation();
        location.setTitle(title);
        location.save();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int appWidgetIds[] = getWidgetIdsForLocation(database.getDynamicLocation().getId(), appWidgetManager);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(appWidgetManager, appWidgetId);
        }
    }

    /**
     * Uses a partial update so only these visibility changes merge into the widget's current
     * views. The centered refresh button already carries the broadcast intent attached in
     * updateWidget.
     */
    private void showLoadError(int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_graph);
        remoteViews.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.refresh_button_centered, View.VISIBLE);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    private void onLocationError(Throwable throwable) {

    }
    /**
     * Uses the address's locality as the title, or "?" when the holder has no address.
     */
    private void onLocationHolder(LocationHolder locationHolder) {
        String title = locationHolder.getAddress() != null ? locationHolder.getAddress().getLocality() : "?";
        updateDynamicLocationTitle(title);
    }

    /**
     * Passing the widget id as the request code gives each widget its own PendingIntent.
     * FLAG_UPDATE_CURRENT replaces the extras, so a tap opens LaunchActivity with the widget's
     * current location_id.
     */
    private void setClickIntent(RemoteViews remoteViews, int appWidgetId, long locationId) {
        // Detach handler for previous Bundle data
        remoteViews.setOnClickPendingIntent(R.id.relativeBackground, null);

        Intent launchAppIntent = new Intent(context, LaunchActivity.class);
        launchAppIntent.putExtra("location_id", locationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.relativeBackground, pendingIntent);
    }

    /**
     * Builds a complete view tree for one widget from fetched or stored data and pushes it with a
     * partial update. The display flags are re-read first because setGraphImage depends on
     * transparentBackground. The number of hour marks equals series.size(), so an empty series
     * leaves the label row empty.
     */
    private void applyGraphData(String title, Date startingTimestamp, List<Model.Datapoint> series, int appWidgetId, long locationId, int temperature, int delta) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        showTemperature = preferences.getBoolean(generatePreferencesKey(appWidgetId, KeyType.SHOW_TEMPERATURE), true);
        transparentBackground = preferences.getBoolean(generatePreferencesKey(appWidgetId, KeyType.SHOW_TRANSPARENT_BACKGROUND), false);
        refreshing = true;

        // Recreate viewgroup
        RemoteViews remoteViews = buildWidgetViews(title, temperature);

        // Recreate bitmap
        setGraphImage(remoteViews, startingTimestamp, series, delta);

        // The hour marks start at the same timestamp as the series, so each label sits under its
        // data point.
        addHourMarks(remoteViews, startingTimestamp, series.size());

        // Set click intent
        setClickIntent(remoteViews, appWidgetId, locationId);

        remoteViews.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.graph_imageView, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tvTemperature, View.VISIBLE);
        // This later call decides the final state, so the per-widget temperature setting wins over
        // the line above.
        remoteViews.setViewVisibility(R.id.tvTemperature, showTemperature ? View.VISIBLE: View.GONE);
        remoteViews.setImageViewResource(R.id.refresh_button,
                R.drawable.ic_menu_refresh);
        // refreshing was set to true at the top of this method, so the small refresh button is
        // shown here.
        remoteViews.setViewVisibility(R.id.refresh_button,
                (refreshing) ?
                        View.VISIBLE : View.GONE);
        // The centered button only appears after a load error, through showLoadError, so it is
        // hidden once data is drawn.
        remoteViews.setViewVisibility(R.id.refresh_button_centered, View.GONE);

        // Tell the AppWidgetManager to perform an update on the current app widget
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Sends an explicit broadcast with the custom action and no extras, so onReceive takes its
     * generic branch with forceUpdate true. That refetches every static-location widget and
     * resolves the dynamic location again.
     */
    public static void triggerUpdate(Context context) {
        AppLog.log("Sending intent to app widgets");
        Intent intent = new Intent(context, GraphAppWidgetProvider.class);
        intent.setAction("org.altaren.android.drops.intent.action.UPDATE_WIDGET");

        context.sendBroadcast(intent);
    }

    /**
     * The location_id extra sends onReceive into its per-location branch, which redraws only that
     * location's widgets from stored database data without a network fetch.
     */
    public static void triggerUpdateForLocationId(Context context, long locationId) {
        AppLog.log("Sending intent to app widgets");
        Intent intent = new Intent(context, GraphAppWidgetProvider.class);
        intent.setAction("org.altaren.android.drops.intent.action.UPDATE_WIDGET");
        intent.putExtra("location_id", locationId);

        context.sendBroadcast(intent);
    }

    /**
     * Only the location-id key is removed for each deleted widget. Once it is gone,
     * getWidgetIdsForLocation no longer matches that widget, and updateWidget reads id 0 for it.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        BuienalarmDatabase database = BuienalarmDatabase.getInstance(context);

        for (int appWidgetId : appWidgetIds) {
            String locationIdKey = generatePreferencesKey(appWidgetId, KeyType.LOCATION_ID);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            long locationId = preferences.getLong(locationIdKey, 0);

            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(locationIdKey);
            editor.apply();
        }
    }

    /**
     * Runs when the last widget is removed, and cancels the periodic work under the same unique
     * name that onEnabled used.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppLog.log("Stopping widget updates");
        WorkManager.getInstance(context).cancelUniqueWork(WidgetUpdateWorker.TAG);
    }

    /**
     * Runs when the first widget is placed. It schedules the worker every 30 minutes, only while a
     * network is connected, with exponential backoff from 5 seconds. REPLACE swaps any existing
     * schedule with the same name for this one.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLog.log("Starting widget updates");

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest updateWidgetWorkRequest =
                new PeriodicWorkRequest.Builder(WidgetUpdateWorker.class, 30, TimeUnit.MINUTES)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .build();
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(WidgetUpdateWorker.TAG, ExistingPeriodicWorkPolicy.REPLACE, updateWidgetWorkRequest);

    }

    /**
     * On a significant move, refreshes the widgets bound to the dynamic location and then
     * unregisters, so each registration handles one event; a later onReceive registers an instance
     * again.
     */
    @Subscribe
    public void onEvent(SignificantLocationUpdateEvent event) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = filterWidgetIds(appWidgetManager.getAppWidgetIds(new ComponentName(context, GraphAppWidgetProvider.class)), FilterType.DYNAMIC_LOCATION_WIDGETS);
        updateWidgets(context, appWidgetManager, appWidgetIds);
        EventBus.getDefault().unregister(this);
    }

    /**
     * super.onReceive dispatches standard actions to onUpdate, onDeleted and the other callbacks
     * before this method continues. On a system update, onUpdate therefore runs first, and the
     * generic branch below then finds the lastUpdated keys just written and skips the fetch within
     * the two-minute window.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        this.context = context;
        BuienalarmDatabase database = BuienalarmDatabase.getInstance(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // If we're interested in the dynamic location make sure to start listening for its update
        if (database.getIsDynamicLocationEnabled() && !EventBus.getDefault().isRegistered(this)) {
            // The static locationSubscriber holds the single listening instance; the previous one
            // is unregistered so only the newest receiver gets location events.
            if (locationSubscriber != null && EventBus.getDefault().isRegistered(locationSubscriber))
                EventBus.getDefault().unregister(locationSubscriber);
            locationSubscriber = this;
            EventBus.getDefault().register(this);
        }

        // Update event for specific location ID
        if (intent.hasExtra("location_id")) {

            // Get target location
            long locationId = intent.getLongExtra("location_id", -1);

            // Stop if no location ID was given
            if (locationId == -1)
                return;

            // This branch redraws from the stored Location instead of fetching from the network.
            int[] appWidgetIds = getWidgetIdsForLocation(locationId, appWidgetManager);
            Location location = database.getLocation(locationId);

            // Apply graph data to widgets for this location
            for (int appWidgetId : appWidgetIds) {
                // A missing location, or a location without forecast data, throws
                // NullPointerException here; the catch shows a retry toast and records the
                // exception instead of crashing the receiver.
                try {
                    applyGraphData(location.getTitle(), location.getStartingTimestamp(),
                            location.getPrecipitationForecast().getSeries(), appWidgetId, locationId,
                            location.getTemperature(), location.getDelta());
                }
                catch (NullPointerException exc) {
                    Toast.makeText(this.context, R.string.widget_problem_try_again, Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().recordException(exc);
                }
            }
        }

        // Generic widget provider update request
        else if (intent.getAction() != null && (intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equalsIgnoreCase("org.altaren.android.drops.intent.action.UPDATE_WIDGET"))) {
            // Only the custom action forces a refetch; the system's periodic update obeys the
            // throttle in updateWidget.
            forceUpdate = intent.getAction().equalsIgnoreCase("org.altaren.android.drops.intent.action.UPDATE_WIDGET");


            // Update dynamic location if enabled
            if (database.getIsDynamicLocationEnabled()) {
                // The block above may already have registered this instance; the check avoids
                // registering it twice.
                if (!EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().register(this);

                // The lookup completes asynchronously. onLocationHolder saves the title, which
                // redraws the dynamic-location widgets, and errors go to onLocationError.
                LocationManager.getInstance().getLocationWithAddress(this.context).subscribe(
                        locationHolder -> onLocationHolder(locationHolder),
                        throwable -> onLocationError(throwable)
                );
            }

            // Update static location-based widgets
            int[] appWidgetIds = filterWidgetIds(appWidgetManager.getAppWidgetIds(new ComponentName(context, GraphAppWidgetProvider.class)), FilterType.STATIC_LOCATION_WIDGETS);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * super.onReceive calls this before onReceive stores the context, so the field is assigned
     * here as well.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        this.context = context;
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Only defers to the base class, so resizing a widget does not redraw it.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * The throttled form, used for every update started from this document.
     */
    public void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId) {
        updateWidget(appWidgetManager, appWidgetId, false);
    }

    /**
     * The per-widget work reads the context field rather than this parameter, so that field must
     * already be set.
     */
    public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        BuienalarmDatabase database = BuienalarmDatabase.getInstance(context);

        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(appWidgetManager, appWidgetIds[i]);
        }
    }

    /**
     * Works in two phases. First it pushes a placeholder with the title, background settings and
     * refresh handlers. Then, when forced or when more than two minutes have passed, it shows a
     * progress bar and fetches data, and the asynchronous callbacks either draw the graph or show
     * the error state.
     */
    public void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId, boolean skipThrottle) {
        BuienalarmDatabase database = BuienalarmDatabase.getInstance(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A widget with no stored location id reads as 0; if the database has no location for that
        // id, the method returns before drawing anything.
        long locationId = preferences.getLong(generatePreferencesKey(appWidgetId, KeyType.LOCATION_ID), 0);
        Location location = database.getLocation(locationId);

        // Don't continue if we don't know the location ID yet
        if (location == null)
            return;

        String lastUpdatedKey = generatePreferencesKey(appWidgetId, KeyType.LAST_UPDATED);
        RemoteViews remoteViews = buildTitleViews(location.getTitle());

        // Set onclick intent for refresh button
        Intent refreshButtonIntent = new Intent(this.context, GraphAppWidgetProvider.class);
        refreshButtonIntent.setAction("org.altaren.android.drops.intent.action.UPDATE_WIDGET");

        // Both refresh buttons send the custom action without a location_id. A tap therefore goes
        // through the generic branch of onReceive and force-refreshes all static-location widgets,
        // not only this one.
        remoteViews.setOnClickPendingIntent(R.id.refresh_button,
                PendingIntent.getBroadcast(this.context, appWidgetId, refreshButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.refresh_button_centered,
                PendingIntent.getBroadcast(this.context, appWidgetId, refreshButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // If we indicated the widget should have a transparent background
        transparentBackground = preferences.getBoolean(generatePreferencesKey(appWidgetId, KeyType.SHOW_TRANSPARENT_BACKGROUND), false);
        if (transparentBackground) {
            // Background resource 0 removes the drawable, and alpha 255 leaves widgetBackground
            // fully opaque.
            remoteViews.setInt(R.id.relativeBackground, "setBackgroundResource", 0);
            remoteViews.setInt(R.id.widgetBackground, "setAlpha", 255);
        }

        // If we indicated the widget should have a partially transparent background
        transparentBackgroundPercentage = preferences.getInt(generatePreferencesKey(appWidgetId, KeyType.TRANSPARENT_BACKGROUND_PERCENTAGE), 0);
        if (transparentBackgroundPercentage > 0) {
            remoteViews.setInt(R.id.relativeBackground, "setBackgroundResource", 0);

            // The alpha falls as the percentage rises; for example, 40 gives 255 - (int)(0.4 × 255
            // = 102.0) = 153, and 100 gives 0.
            int alpha = 255 - ((int)((transparentBackgroundPercentage / 100.0) * 255));
            remoteViews.setInt(R.id.widgetBackground, "setAlpha", alpha
            );
        }

        // Show simple, whiteboxed widgetviews
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        // Throttle check: with a last update at 13:00:00 and the current time 13:01:30, 90 000 ms
        // is not above 120 000 ms, so the update is skipped unless forced. The timestamp is
        // written before the fetch, so a failed fetch still starts a new two-minute window.
        long lastUpdated = preferences.getLong(lastUpdatedKey, 0);
        if (forceUpdate || System.currentTimeMillis() - lastUpdated > ConversionHelper.minutesToMilliseconds(2)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(lastUpdatedKey, System.currentTimeMillis());
            editor.apply();

            AppLog.log("Updating widget for %s", location.getTitle());

            // Show the progress bar while the graph is loading
            remoteViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            // The old graph is hidden rather than removed, so the progress bar takes its place
            // until applyGraphData or showLoadError replaces the views.
            remoteViews.setViewVisibility(R.id.graph_imageView, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.refresh_button_centered, View.GONE);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            showTemperature = preferences.getBoolean(generatePreferencesKey(appWidgetId, KeyType.SHOW_TEMPERATURE), true);

            ApiManager apiManager = ApiManager.getInstance();
            // The temperature is cast to int, so the fractional part is dropped; 7.8 becomes 7.
            if (showTemperature) {
                // zip waits for both requests. If either fails, onError hides the progress bar
                // and shows the centered refresh button.
                Single.zip(
                        apiManager.fetchLocalTimeseries(location.getLatLng()),
                        apiManager.fetchTemperature(location.getLatLng()),
                        (timeseries, temperature) -> new Pair<>(timeseries, temperature)
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<Pair<Model.Timeseries, Model.Temperature>>() {
                            @Override
                            public void onSuccess(Pair<Model.Timeseries, Model.Temperature> result) {
                                try {
                                    applyGraphData(location.getTitle(), result.first.getFirstDate(),
                                            result.first.getSeries(), appWidgetId, locationId,
                                            (int) result.second.getTemperature(), 300);
                                } catch (NullPointerException exc) {
                                    Toast.makeText(GraphAppWidgetProvider.this.context, R.string.widget_problem_try_again, Toast.LENGTH_SHORT).show();
                                    FirebaseCrashlytics.getInstance().log(String.format("Timeseries: %s", result.first.toString()));
                                    FirebaseCrashlytics.getInstance().recordException(exc);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                showLoadError(appWidgetId);
                            }
                        });
            } else {
                // -99 fills the temperature argument on this path; tvTemperature is hidden because
                // showTemperature is false, so that text is never shown.
                Disposable retrofitDisposable = apiManager.fetchLocalTimeseries(location.getLatLng())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(
                                new DisposableSingleObserver<Model.Timeseries>() {
                                    @Override
                                    public void onSuccess(Model.Timeseries result) {
                                        try {
                                            applyGraphData(location.getTitle(), result.getFirstDate(),
                                                    result.getSeries(), appWidgetId, locationId,
                                                    -99, 300);
                                        } catch (NullPointerException exc) {
                                            Toast.makeText(GraphAppWidgetProvider.this.context, R.string.widget_problem_try_again, Toast.LENGTH_SHORT).show();
                                            FirebaseCrashlytics.getInstance().log(String.format("Timeseries: %s", result.toString()));
                                            FirebaseCrashlytics.getInstance().recordException(exc);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showLoadError(appWidgetId);
                                    }
                                });
            }
        }
        else {
            AppLog.log("Skipping widget update for %s", location.getTitle());
        }
    }

    /**
     * Runs as periodic background work and only sends the custom update broadcast, so the
     * provider's generic branch does the actual update. startWork returns a future that is already
     * complete: success means the broadcast was sent, not that the widgets finished updating.
     */
    public static class WidgetUpdateWorker extends ListenableWorker {
        public final static String TAG = "widget-update-worker";

        public WidgetUpdateWorker(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
        }

        @Override
        public ListenableFuture<Result> startWork() {
            AppLog.log("startWork");

            Intent intent = new Intent(BuienalarmApplication.getContext(), GraphAppWidgetProvider.class);
            intent.setAction("org.altaren.android.drops.intent.action.UPDATE_WIDGET");

            try {
                // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for
                // this broadcast before sending it.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(BuienalarmApplication.getContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingIntent.send();

                return CallbackToFutureAdapter.getFuture(completer -> {

                    return completer.set(Result.success());
                });
            }
            catch (PendingIntent.CanceledException ex) {
                ex.printStackTrace();
            }

            // Reached only when the PendingIntent was cancelled before it could be sent; the run
            // then reports failure.
            return CallbackToFutureAdapter.getFuture(completer -> {
               return completer.set(Result.failure());
            });
        }

        /**
         * Nothing is in progress to cancel, since startWork completes before it returns.
         */
        @Override
        public void onStopped() {
            super.onStopped();
        }
    }
}
