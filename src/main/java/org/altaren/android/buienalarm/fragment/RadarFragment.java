/*
 * Shows a radar map next to a rain graph for one stored location. onCreateView binds the layout,
 * finds the child RadarMapFragment and registers a listener on it. When the map reports ready, the
 * listener applies the map style and loads the timeseries, while image-load events toggle the
 * refresh indicator and move the graph's vertical line to the shown frame. Touching the graph can
 * stop the animation and show the touched frame. Timeseries requests run on the io scheduler and
 * deliver to the graph on the main thread, and the latest subscription is kept so onPause can
 * dispose it.
 */
package org.altaren.android.buienalarm.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaldavia.api.android.Model;
import com.jaldavia.api.android.RadarMapFragment;

import io.reactivex.disposables.Disposable;

import java.util.Date;

import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.UninitializedPropertyAccessException;

import org.altaren.android.buienalarm.BuienalarmApplication;
import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.databinding.FragmentRadarmapBinding;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;

import radar.RadarImageListener;

import timber.log.Timber;


public class RadarFragment extends BaseFragment {

    /**
     * Each new timeseries request overwrites this in onSubscribe, so onPause disposes only the
     * most recent one.
     */
    private Disposable disposable;
    private FragmentRadarmapBinding binding;
    private RadarMapFragment mapFragment;
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Set by onRadarMapReady and never cleared here; it chooses between the bounds-based and the
     * point-based timeseries request and gates marker and frame loading.
     */
    private boolean mapReady = false;

    /**
     * The id is stored under "location_id", the key onCreateView reads back into locationId.
     */
    public static RadarFragment newInstance(long locationId) {
        Bundle args = new Bundle();
        RadarFragment fragment = new RadarFragment();
        args.putLong("location_id", locationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The animation is stopped only when the graph flags itself as touched; then, if no animation
     * is running, the map jumps to the frame for the touched date in epoch milliseconds. An
     * unflagged touch during an animation therefore changes nothing.
     */
    private void onGraphTouched(
            float chartX, Date date, int buttonAdapterPosition) {
        if (mapFragment.isAnimationRunning() && binding.graphView.getIsViewTouched()) {
            mapFragment.stopAnimation();
        }
        if (!mapFragment.isAnimationRunning()) {
            mapFragment.showFrame(date.getTime());
        }
    }

    /**
     * Ignores the incoming task and returns a new defaults task, so the next step in the chain
     * waits for it.
     */
    private Task fetchDefaults(Task remoteTask) {
        return remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * Passes whatever JSON string remote config holds under "map_style" to the map.
     */
    private void applyMapStyleFromConfig(Task remoteTask) {
        String jsonStyle = remoteConfig.getString("map_style");
        mapFragment.applyJsonStyle(jsonStyle);
    }

    /**
     * The style is applied once the defaults are set, so the map gets the default style before any
     * fetched value; the returned task is the defaults task itself.
     */
    private Task fetchDefaultsThenApplyStyle(Task remoteTask) {
        return remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                .addOnCompleteListener(this::applyMapStyleFromConfig);
    }

    /**
     * The style is reapplied whether or not fetched values were activated; the flag only changes
     * the log text.
     */
    private void onRemoteConfigFetched(Boolean result) {
        Timber.d("Firebase Remote Config %s", result ? "update" : "not updated");
        String jsonStyle = remoteConfig.getString("map_style");
        mapFragment.applyJsonStyle(jsonStyle);
    }

    private static void onRemoteConfigFailed(Exception error) {
        Timber.d("Firebase Remote Config task failed: %s", error.getMessage());
    }

    /**
     * Only success reapplies the style; on failure the message is logged and the map keeps its
     * current style.
     */
    private Task fetchRemoteConfig(Task remoteTask) {
        return remoteConfig.fetchAndActivate()
                .addOnSuccessListener(this::onRemoteConfigFetched)
                .addOnFailureListener(RadarFragment::onRemoteConfigFailed);
    }

    /**
     * A null location shows a toast and sends no request. With a ready map the series is requested
     * for the map's bounds around the location; otherwise a point request is made.
     */
    private void loadTimeseries(Location location) {
        if (location == null) {
            Toast.makeText(BuienalarmApplication.getContext(),
                    R.string.unknown_problem_getting_data, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mapFragment != null && mapReady) {
            try {
                // An IllegalArgumentException thrown while building the request is only recorded
                // to Crashlytics, with no toast.
                apiManager.fetchTimeseriesForBounds(location.getLatLng(), mapFragment.getGoogleMap())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Model.Timeseries>() {
                            @Override
                            public void onSubscribe(Disposable timeseries) {
                                disposable = timeseries;
                            }

                            @Override
                            public void onSuccess(Model.Timeseries timeseries) {
                                try {
                                    // A null series leaves the graph unchanged; a
                                    // NullPointerException from setData is logged with the
                                    // timeseries text and recorded, and the user sees a toast.
                                    if (timeseries.getSeries() != null) {
                                        binding.graphView.setData(timeseries.getSeries());
                                    }
                                } catch (NullPointerException error) {
                                    FirebaseCrashlytics.getInstance()
                                            .log(timeseries.toString());
                                    FirebaseCrashlytics.getInstance()
                                            .recordException(error);
                                    Toast.makeText(BuienalarmApplication.getContext(),
                                            R.string.unknown_problem_getting_data, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(BuienalarmApplication.getContext(),
                                        R.string.unknown_problem_getting_data, Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (IllegalArgumentException exception) {
                FirebaseCrashlytics.getInstance()
                        .recordException(exception);
            }
        } else {
            // Used before the map reports ready, or when no child map fragment was found.
            apiManager.fetchTimeseries(location.getLatLng())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Model.Timeseries>() {
                        @Override
                        public void onSubscribe(Disposable timeseries) {
                            disposable = timeseries;
                        }

                        @Override
                        public void onSuccess(Model.Timeseries timeseries) {
                            try {
                                if (timeseries.getSeries() != null) {
                                    binding.graphView.setData(timeseries.getSeries());
                                }
                            } catch (NullPointerException error) {
                                FirebaseCrashlytics.getInstance()
                                        .log(timeseries.toString());
                                FirebaseCrashlytics.getInstance()
                                        .recordException(error);
                                Toast.makeText(BuienalarmApplication.getContext(),
                                        R.string.unknown_problem_getting_data, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(BuienalarmApplication.getContext(),
                                    R.string.unknown_problem_getting_data, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * The preference defaults to an empty string, which falls through to the last branch. So only
     * the "map" value triggers the remote-config chain, and both the hybrid value and any other
     * value set HYBRID.
     */
    private void updateMapStyleFromPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String mapStyle = sharedPref.getString(getString(R.string.preference_key_map_style), "");
        if (mapStyle.equals(getString(R.string.map_style_hybrid))) {
            mapFragment.setMapType(RadarMapFragment.MapType.HYBRID);
        } else if (mapStyle.equals(getString(R.string.map_style_map))) {
            // 6 × 3600 = 21600 seconds, the minimum interval between real fetches.
            long cacheExpiration = 21600L; // 6 hours in seconds.
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(cacheExpiration)
                    .build();
            // Each continueWithTask waits for the previous task. The order is: settings, then
            // defaults with the style applied, then defaults again, then fetch and activate.
            remoteConfig.setConfigSettingsAsync(settings)
                    .continueWithTask(this::fetchDefaultsThenApplyStyle)
                    .continueWithTask(this::fetchDefaults)
                    .continueWithTask(this::fetchRemoteConfig);
        } else {
            mapFragment.setMapType(RadarMapFragment.MapType.HYBRID);
        }
    }

    /**
     * Stores the id first, so a later onRadarMapReady loads this location. An unknown id returns
     * silently, without a toast.
     */
    @Override
    public void loadDataForLocation(long id) {
        locationId = id;
        Location location = BuienalarmDatabase.getInstance(getActivity())
                .getLocation(id);
        if (location == null) {
            return;
        }

        // Without a map fragment a toast is shown, but the timeseries is still loaded through the
        // point request.
        if (mapFragment != null) {
            // Before the map is ready, onRadarMapReady loads the series and the camera's idle
            // callback the frames.
            if (mapReady) {
                mapFragment.showLocationMarker(location.getLatLng());

                mapFragment.loadFrames(true);
            }
        } else {
            Toast.makeText(BuienalarmApplication.getContext(),
                    R.string.radar_map_problem, Toast.LENGTH_SHORT).show();
        }

        loadTimeseries(location);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        // Inflated with no parent and not attached; the returned root view is attached by the
        // fragment framework.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_radarmap, null, false);

        // Requires the arguments set by newInstance.
        locationId = getArguments().getLong("location_id");

        // Initializes the Maps SDK before the child map is used.
        MapsInitializer.initialize(getActivity());

        // If the layout lacks this child, no listener is set, mapReady stays false and every
        // request takes the point path.
        mapFragment = (RadarMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        if (mapFragment != null) {
            mapFragment.setRadarMapListener(new RadarImageListener() {
                @Override
                public void onRadarMapReady() {
                    // Set before loadTimeseries so that call takes the bounds-based path.
                    mapReady = true;
                    updateMapStyleFromPreferences();

                    Location location = BuienalarmDatabase.getInstance(getActivity())
                            .getLocation(locationId);
                    loadTimeseries(location);
                }

                @Override
                public void onImagePresented(long imageTimeStamp) {
                    // Keep graph in synch when image changes
                    binding.graphView.setVerticalLinePositionWithTimestamp(imageTimeStamp);
                }

                @Override
                public void onImagesLoadFinished() {
                    setIsRefreshing(false);
                    // Clearing the touched flag means a later graph touch stops the animation only
                    // after the graph flags a new touch.
                    binding.graphView.resetIsViewTouched();
                }

                @Override
                public void onImagesLoadStarted() {
                    setIsRefreshing(true);
                }
            });
        }

        // Wired after the listener so graph touches drive frame selection through onGraphTouched.
        binding.graphView.setOnGraphTouchListener(this::onGraphTouched);

        binding.graphView.setShouldDrawHorizontalLines(false);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A map that is not ready yet is skipped so resume continues with the current style.
            updateMapStyleFromPreferences();
        } catch (UninitializedPropertyAccessException ignore) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.stopAnimation();
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * Returns the map of the radar map fragment inside this fragment
     *
     * @return the map
     */
    public GoogleMap getMap() {
        return mapFragment.getGoogleMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}
