/*
 * Shows up to eight hourly forecast entries as a row of columns. A list of Model.WeatherHourly
 * objects goes in through newInstance as a serializable argument. onCreate reads that list back
 * along with the default shared preferences, and onCreateView finds the column container. Each
 * onResume clears that container and asks the inner HourlyWeatherAdapter to build one view per
 * entry, filled with time, icon, temperature and precipitation. The adapter reads the outer
 * fragment's preferences, resources and activity, so it only works while the fragment is attached.
 */
package org.altaren.android.buienalarm.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldavia.api.android.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.util.FormattingHelper;
import org.altaren.android.buienalarm.util.WeatherResourcesHelper;

/**
 * Fragment showing the hourly weather forecast as a row of columns.
 */
public class WeatherShortTermFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the forecast list and onCreate reads it back.
     */
    public static final String WEATHER_HOURLY = "org.altaren.android.buienalarm.weather.hourly";
    private ViewGroup rootView;
    private LinearLayout columnsLayout;
    private HourlyWeatherAdapter adapter;
    /**
     * Forecast entries taken from the arguments in onCreate; onResume hands this same list to each
     * new adapter.
     */
    ArrayList<Model.WeatherHourly> hourlyWeathers;
    private SharedPreferences preferences;

    /**
     * Create instance of fragment, setting argument tags.
     *
     * @param hourlyWeathers Data for this fragment.
     * @return Instance of fragment.
     */
    public static WeatherShortTermFragment newInstance(ArrayList<Model.WeatherHourly> hourlyWeathers) {
        // Passing the data as arguments rather than through a constructor lets the list come back
        // when the system recreates the fragment from its saved arguments.
        WeatherShortTermFragment fragment = new WeatherShortTermFragment();
        Bundle args = new Bundle();
        args.putSerializable(WEATHER_HOURLY, hourlyWeathers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Depends on the arguments set by newInstance; a fragment created without them has no
        // bundle to read here.
        hourlyWeathers = (ArrayList<Model.WeatherHourly>) getArguments().getSerializable(WEATHER_HOURLY);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_weather_short_term, container,
                false);
        // Kept in a field because onResume rebuilds its children every time the fragment resumes.
        columnsLayout = (LinearLayout) rootView.findViewById(R.id.llColumns);

        return rootView;
    }

    @Override
    public void onResume() {
        // Each resume rebuilds the columns from scratch, so the old ones are removed first;
        // otherwise a second full set of columns would be appended.
        super.onResume();
        // Remove old views
        columnsLayout.removeAllViews();

        // Create list of views
        adapter = new HourlyWeatherAdapter(getActivity(), 0, hourlyWeathers, 8);
        // Caps the number of columns at the adapter's item limit: with 24 entries and a limit of
        // 8, only the first eight are shown; with 5 entries, all five are.
        int count = Math.min(adapter.getCount(), adapter.itemCount);
        for(int i = 0; i<count; i++) {
            // A null convertView forces a fresh inflation for every column, and the null parent
            // means each item layout is inflated without a container.
            View view = adapter.getView(i, null, null);
            columnsLayout.addView(view);
        }
    }

    /**
     * Adapter for creating hourly weather view items.
     *
     */
    public class HourlyWeatherAdapter extends ArrayAdapter<Model.WeatherHourly> {
        private final Context context;
        /**
         * Maximum number of views the fragment asks for; getCount itself is not limited by it.
         */
        private final int itemCount;
        private List<Model.WeatherHourly> weathers;

        public HourlyWeatherAdapter(Context context, int resource, List<Model.WeatherHourly> weathers,
                                    int itemCount) {
            super(context, resource, weathers);
            this.context = context;
            this.weathers = weathers;
            this.itemCount = itemCount;
        }

        /**
         * Holds references to one item's child views and is attached to that item view as its tag.
         */
        private class ViewHolder {
            // Objects representing items in the view
            private LinearLayout dayContainer;
            private TextView startTime;
            private ImageView weatherIcon;
            private TextView temperature;
            private ImageView rainIcon;
            private TextView rainText;
        }

        /**
         * Formats timestamp into time.
         *
         * @param timestamp Timestamp in seconds.
         * @return Formatted time.
         */
        private String formatTimestamp(long timestamp) {
            // Forecast timestamps are in seconds while Date expects milliseconds, so 3600 becomes
            // 3,600,000.
            Date date = new Date(timestamp * 1000);
            return FormattingHelper.formatTime(getActivity(), date);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get weather item for this position
            Model.WeatherHourly weather = weathers.get(position);

            // Get inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder viewHolder;
            if(convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.hourly_weather_item, parent, false);

                // Only the first column hides its grey_line view; every later column keeps it
                // visible.
                if (position == 0) {
                    convertView.findViewById(R.id.grey_line)
                            .setVisibility(View.GONE);
                }

                // Day container view
                viewHolder.dayContainer = (LinearLayout) convertView
                        .findViewById(R.id.llDayContainer);
                viewHolder.dayContainer.getLayoutParams();

                // Start time
                viewHolder.startTime = (TextView) convertView.findViewById(R.id.tvStartTime);
                viewHolder.startTime.setText(formatTimestamp(weather.getTimestamp()));

                // Weather icon
                viewHolder.weatherIcon = (ImageView) convertView.findViewById(R.id.ivWeatherIcon);
                // The drawable is looked up by name from the extended icon code, lower-cased with
                // Locale.ROOT so the name does not change with the device language.
                viewHolder.weatherIcon.setImageResource(
                        getResources().getIdentifier(
                                weather.getIconExtended().toLowerCase(Locale.ROOT),
                                "drawable",
                                getActivity().getPackageName()
                        )
                );

                // Temperature
                viewHolder.temperature = (TextView) convertView.findViewById(R.id.tvTemperature);
                // The stored temperature-type preference is compared with the default value. When
                // it matches, the temperature is shown as given; otherwise it is converted with
                // formatCelsiusToFahrenheit first. Either way it is rounded, so 21.6 appears as 22
                // followed by the degree symbol.
                if (preferences
                        .getString(getString(R.string.preference_key_temp_type),
                                getString(R.string.temp_type_default))
                        .equals(getString(R.string.temp_type_default))) {
                    viewHolder.temperature
                            .setText(String
                                    .format(Locale.getDefault(), "%d%s", Math.round(weather
                                            .getTemperature()), getString(R.string.degree_symbol)));
                } else {
                    viewHolder.temperature.setText(String.format(Locale.getDefault(), "%d%s",
                            Math.round(FormattingHelper.formatCelsiusToFahrenheit(weather
                                    .getTemperature())), getString(R.string.degree_symbol)));
                }

                // Rain icon
                viewHolder.rainIcon = (ImageView) convertView.findViewById(R.id.ivRainIcon);
                String precipType = weather.getPrecipType();
                // Rain gets an icon chosen by its intensity category, while any other
                // precipitation type gets an icon chosen by the type string itself.
                if (precipType.equals("rain")) {
                    viewHolder.rainIcon.setImageResource(WeatherResourcesHelper.getRainIcon(weather.getPrecipitationCategory()));
                } else {
                    viewHolder.rainIcon.setImageResource(WeatherResourcesHelper.getPrecipitationTypeIcon(precipType));
                }

                // Rain text
                viewHolder.rainText = (TextView) convertView.findViewById(R.id.tvRain);
                // The text is chosen by precipitation category for every type, not only for rain.
                viewHolder.rainText.setText(WeatherResourcesHelper.getPrecipitationString(
                        context, weather.getPrecipitationCategory()));

                // Storing the holder as the tag lets a recycled view skip the findViewById lookups
                // and take the else branch.
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }
    }
}
