/*
 * Shows a precipitation graph for one stored location, with a 2-hour and a 24-hour mode chosen by
 * two mutually exclusive buttons; their selected state is the only record of the mode.
 * loadDataForLocation looks the location up in BuienalarmDatabase and cancels earlier requests. It
 * then fetches a timeseries on an IO thread and handles the result on the main thread. The result
 * feeds the graph, a forecast description, a time label, and a no-precipitation banner that
 * appears when no showers fall. In 2-hour mode a temperature request runs alongside; in 24-hour
 * mode the temperature text is cleared. The activity's refreshing indicator is turned on at
 * subscription and off when a call ends, and touching the graph shows the amount and time at that
 * point.
 */
package org.altaren.android.buienalarm.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.api.android.Model;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.altaren.android.buienalarm.BuienalarmApplication;
import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.MainActivity;
import org.altaren.android.buienalarm.databinding.FragmentGraphBinding;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.StaticLocation;
import org.altaren.android.buienalarm.util.FormattingHelper;
import org.altaren.android.buienalarm.util.PrecipitationHelper;
import org.altaren.android.buienalarm.util.WeatherResourcesHelper;
import org.altaren.android.buienalarm.view.GraphView;

public class GraphFragment extends BaseFragment implements GraphView.OnGraphTouchListener{
  /**
   * The running timeseries request is replaced on each load and disposed both before the next load
   * and in onDetach, so a result for an older location or mode is not delivered.
   */
  private Disposable timeseriesDisposable;
  private Disposable temperatureDisposable;
  FragmentGraphBinding binding;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Read again from the arguments, which BaseFragment.setLocationId also updates, so a recreated
    // view uses the latest id; -1 when absent.
    locationId = getArguments().getLong(DATA_LOCATION_ID, -1);
    binding = (FragmentGraphBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_graph, null, false);
    binding.graphView.setShouldDrawHorizontalLines(true);
    // The graph reports touches back to onGraphTouched, which fills the time and amount labels.
    binding.graphView.setOnGraphTouchListener(this);

    // Set click listeners for clicking on the text views
    binding.btn2hGraph.setSelected(true);
    // The host must be a MainActivity, or the cast throws.
    binding.checkNowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((MainActivity)getActivity()).openWeatherTab();
        binding.noPrecipitationView.setVisibility(View.INVISIBLE);
      }
    });
    binding.btn2hGraph.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the button that is already selected does nothing, so no duplicate request
        // starts; otherwise the selection flips and the data reloads in the new mode.
        if (!binding.btn2hGraph.isSelected()){
          binding.btn2hGraph.setSelected(true);
          binding.btn24hGraph.setSelected(false);
          loadDataForLocation(locationId);
        }
      }
    });
    binding.btn24hGraph.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!binding.btn24hGraph.isSelected()){
          binding.btn2hGraph.setSelected(false);
          binding.btn24hGraph.setSelected(true);
          loadDataForLocation(locationId);
        }
      }
    });

    // Load the location
    if (savedInstanceState == null) {
      // Only on first creation: a static location loads at once, and other location types wait for
      // a later call such as onResume or refreshData.
      BuienalarmDatabase database = BuienalarmDatabase.getInstance(getActivity());
      Location location = database.getLocation(locationId);

      // If this is a static location, load data immediately
      if (location instanceof StaticLocation) {
        loadDataForLocation(locationId);
      }
    }

    return binding.getRoot();
  }

  public static GraphFragment newInstance(long locationId) {
    Bundle args = new Bundle();
    args.putLong(DATA_LOCATION_ID, locationId);
    GraphFragment fragment = new GraphFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Disposing both requests stops their observers from receiving results after the fragment
    // leaves its activity.
    if (timeseriesDisposable != null) {
      timeseriesDisposable.dispose();
    }
    if (temperatureDisposable != null) {
      temperatureDisposable.dispose();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void loadDataForLocation(long locationId) {
    // The id is stored before the early returns, so a later refreshData or mode switch reuses it.
    this.locationId = locationId;
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BuienalarmApplication.getContext());

    final Activity activity = getActivity();
    // Returns before the binding or resources are touched when there is no host, since getString
    // and requireContext need one.
    if (activity == null || !isAdded()) {
      return;
    }

    // Load the data for this location
    Location location = BuienalarmDatabase.getInstance(getActivity()).getLocation(locationId);
    // For an unknown id, an error toast is shown and the refreshing indicator is cleared instead
    // of starting a request.
    if (location == null) {
      Toast.makeText(requireContext(), R.string.unknown_problem_getting_data, Toast.LENGTH_SHORT).show();
      setIsRefreshing(false);
      return;
    }

    // Dispose of the existing network call for timeseries
    if (timeseriesDisposable != null) {
      timeseriesDisposable.dispose();
    }

    // The 2-hour button's selected state chooses between fetchLocalTimeseries and fetchTimeseries;
    // both branches render the result the same way.
    if (binding.btn2hGraph.isSelected()) {
      timeseriesDisposable = apiManager.fetchLocalTimeseries(location.getLatLng())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnSubscribe(this::onForecastSubscribe)
              .doOnTerminate(this::onForecastFinished)
              .subscribeWith(new DisposableSingleObserver<Model.Timeseries>() {
                @Override
                public void onError(Throwable e) {
                  // getString and requireContext would throw once the fragment is detached, hence
                  // the isAdded check.
                  if (isAdded()) {
                    String message = String.format("%s: %s", getString(R.string.unknown_problem_getting_data), e.getMessage());
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                  }
                }

                @Override
                public void onSuccess(Model.Timeseries timeseries) {
                  try {
                    // With a null series nothing is rendered, and the indicator is cleared by the
                    // doOnTerminate hook.
                    if (timeseries.getSeries() != null) {
                      binding.graphView.setData(timeseries.getSeries());

                      // The end time is the first date plus (n − 1) steps of getDelta() seconds,
                      // converted to milliseconds; for example, 25 points with a delta of 300 end
                      // 24 × 300 s = 2 hours after the first date.
                      Date lastDate = new Date(timeseries.getFirstDate().getTime() + (timeseries.getSeries().size() - 1) * binding.graphView.getDelta() * 1000);
                      binding.txtForecastDescription.setText(PrecipitationHelper.generateForecastDescription(activity, timeseries.getSeries(), timeseries.getFirstDate(), lastDate, binding.graphView.getDelta()));
                      // For scroll marquee
                      binding.txtForecastDescription.setSelected(true);

                      // The doOnTerminate hook also clears the indicator, so this call only makes
                      // it happen as soon as rendering succeeds.
                      setIsRefreshing(false);

                      // Update time text view
                      binding.txtTime.setText(FormattingHelper.formatTime(activity, new Date()));
                      // The vertical line marks the current time on the graph.
                      binding.graphView.setVerticalLinePosition(new Date());

                      // The stored timestamp is read but not used; the view is shown whenever no showers are falling
                      prefs.getLong(getString(R.string.preference_key_no_precipitation_closed_timestamp), 0);
                      long noPrecipitationClosedTimestamp = 0;
                      boolean showersFalling = PrecipitationHelper.areShowersFalling(timeseries.getSeries());
                      if (!showersFalling && System.currentTimeMillis() - noPrecipitationClosedTimestamp > TimeUnit.MINUTES.toMillis(30L)) {
                        binding.noPrecipitationView.setVisibility(View.VISIBLE);
                        // Records when the banner was shown, under the same key that is read
                        // above.
                        prefs.edit().putLong(getString(R.string.preference_key_no_precipitation_closed_timestamp), System.currentTimeMillis()).apply();
                      } else {
                        binding.noPrecipitationView.setVisibility(View.INVISIBLE);
                      }
                    }
                  } catch (Exception e) {
                    // Any exception while rendering is logged together with the raw timeseries and
                    // recorded, rather than escaping the observer.
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.log(timeseries.toString());
                    crashlytics.recordException(e);
                  }
                }
              });
    }else {
      // The temperature hooks drive the indicator for this 24-hour request; fetchTemperature below
      // has no such hooks.
      timeseriesDisposable = apiManager.fetchTimeseries(location.getLatLng())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnSubscribe(this::onTemperatureSubscribe)
              .doOnTerminate(this::onTemperatureFinished)
              .subscribeWith(new DisposableSingleObserver<Model.Timeseries>() {
                @Override
                public void onError(Throwable e) {
                  if (isAdded()) {
                    String message = String.format("%s: %s", getString(R.string.unknown_problem_getting_data), e.getMessage());
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                  }
                }

                @Override
                public void onSuccess(Model.Timeseries timeseries) {
                  try {
                    if (timeseries.getSeries() != null) {
                      // The series returned by removeTimestamps with argument 2, not the raw
                      // series, drives the graph, the description and the showers check below.
                      List<Model.Datapoint> datapoints = WeatherResourcesHelper.removeTimestamps(timeseries.getSeries(),2);
                      binding.graphView.setData(datapoints);

                      // Timestamps are in seconds, hence × 1000; an empty list would make get(0)
                      // throw, which the catch below records.
                      Date firstDate = new Date(datapoints.get(0).getTimestamp() * 1000);
                      Date lastDate = new Date(firstDate.getTime() + (datapoints.size() - 1) * binding.graphView.getDelta() * 1000);
                      binding.txtForecastDescription.setText(PrecipitationHelper.generateForecastDescription(activity, datapoints, firstDate, lastDate, binding.graphView.getDelta()));
                      // For scroll marquee
                      binding.txtForecastDescription.setSelected(true);

                      setIsRefreshing(false);

                      // Update time text view
                      binding.txtTime.setText(FormattingHelper.formatTime(activity, new Date()));
                      binding.graphView.setVerticalLinePosition(new Date());

                      // The stored timestamp is read but not used; the view is shown whenever no showers are falling
                      prefs.getLong(getString(R.string.preference_key_no_precipitation_closed_timestamp), 0);
                      long noPrecipitationClosedTimestamp = 0;
                      boolean showersFalling = PrecipitationHelper.areShowersFalling(datapoints);
                      if (!showersFalling && System.currentTimeMillis() - noPrecipitationClosedTimestamp > TimeUnit.MINUTES.toMillis(30L)) {
                        binding.noPrecipitationView.setVisibility(View.VISIBLE);
                        prefs.edit().putLong(getString(R.string.preference_key_no_precipitation_closed_timestamp), System.currentTimeMillis()).apply();
                      } else {
                        binding.noPrecipitationView.setVisibility(View.INVISIBLE);
                      }
                    }
                  } catch (Exception e) {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.log(timeseries.toString());
                    crashlytics.recordException(e);
                  }
                }
              });
    }

    // Dispose of the existing network call for temperature
    if (temperatureDisposable != null) {
      // Any earlier temperature request is cancelled in both modes, so a late result cannot show a
      // temperature in 24-hour mode.
      temperatureDisposable.dispose();
    }

    //Only get the temperature if the 2h graph is selected
    if (binding.btn2hGraph.isSelected()) {
      // Start the network call to get the new current temperature
      temperatureDisposable = apiManager.fetchTemperature(location.getLatLng())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeWith(new DisposableSingleObserver<Model.Temperature>() {
                @Override
                public void onSuccess(Model.Temperature temperature) {
                  if (isAdded()) {
                    // The default temperature type shows the value as received, and any other type
                    // converts Celsius to Fahrenheit first; both round to a whole number, so 21.6
                    // is shown as 22 followed by the degree symbol.
                    if (prefs.getString(getString(R.string.preference_key_temp_type),
                            getString(R.string.temp_type_default)).equals(getString(R.string.temp_type_default))) {
                      binding.txtTemperature.setText(String.format(Locale.getDefault(), "%d%s", Math.round(temperature.getTemperature()), getString(R.string.degree_symbol)));
                    }else{
                      binding.txtTemperature.setText(String.format(Locale.getDefault(), "%d%s",
                              Math.round(FormattingHelper.formatCelsiusToFahrenheit(temperature.getTemperature())), getString(R.string.degree_symbol)));
                    }
                    binding.txtTemperature.setVisibility(View.VISIBLE);
                  }
                }

                @Override
                public void onError(Throwable e) {
                  // On failure the temperature view is removed from the layout (GONE) rather than
                  // left showing an old value.
                  binding.txtTemperature.setVisibility(View.GONE);
                }
              });
    }else{
      //Hide the temp
      binding.txtTemperature.setText("");
    }
  }

  @Override
  public void onGraphTouched(float amount, Date date, int x) {
    binding.txtTime.setText(FormattingHelper.formatTime(getActivity(), date));
    // The amount is shown with one decimal in the default locale, so 1.26 appears as 1.3 followed
    // by the unit string.
    binding.txtAmount.setText(String.format(Locale.getDefault(), "%.1f %s", amount, getString(R.string.mmpu)));
  }

  @Override
  public void onResume() {
    super.onResume();

    // Refresh the graph immediately
    if (locationId != 0) {
      loadDataForLocation(locationId);
    }
  }

  /**
   * The forecast and temperature hooks all switch the same activity indicator, whichever request
   * is running.
   */
  private void onForecastSubscribe(Disposable disposable) {
    setIsRefreshing(true);
  }

  private void onForecastFinished() {
    setIsRefreshing(false);
  }

  private void onTemperatureSubscribe(Disposable disposable) {
    setIsRefreshing(true);
  }

  private void onTemperatureFinished() {
    setIsRefreshing(false);
  }
}
