/*
 * Shows the weather for one hour: a temperature, a weather icon, a wind icon with text, and a
 * precipitation icon with text. newInstance stores the serialized hour as an argument, and
 * onCreate reads it back along with the default shared preferences. onCreateView sets icons and
 * precipitation text once. onResume writes temperature and wind text from the unit preferences, so
 * unit changes made elsewhere show on each resume.
 */
package org.altaren.android.buienalarm.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldavia.api.android.Model;

import java.util.Locale;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.util.FormattingHelper;
import org.altaren.android.buienalarm.util.WeatherResourcesHelper;

public class WeatherNowFragment extends Fragment {
    public final static String WEATHER_NOW = "org.altaren.android.buienalarm.weather.now";
    /**
     * The hour shown, read from the arguments in onCreate.
     */
    Model.WeatherHourly hourlyWeather;

    /**
     * Kept as fields because onResume fills them after onCreateView has created them.
     */
    private TextView temperatureView;
    private TextView windView;

    private SharedPreferences preferences;

    public static WeatherNowFragment newInstance(Model.WeatherHourly weatherHour) {
        // Instantiate a new fragment
        WeatherNowFragment fragment = new WeatherNowFragment();

        // Save the parameters
        Bundle args = new Bundle();
        args.putSerializable(WEATHER_NOW, weatherHour);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        hourlyWeather = (Model.WeatherHourly) arguments.getSerializable(WEATHER_NOW);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_weather_now, container, false);
        LinearLayout llColumns = (LinearLayout) rootView.findViewById(R.id.llColumns);

        ImageView weatherIc = (ImageView)rootView.findViewById(R.id.ivWeatherIcon);
        ImageView rainIc = (ImageView)rootView.findViewById(R.id.ivRainIcon);
        ImageView windIc = (ImageView)rootView.findViewById(R.id.ivWindIcon);

        temperatureView = (TextView)rootView.findViewById(R.id.tvTemperature);
        TextView rainView = (TextView)rootView.findViewById(R.id.tvRain);
        windView = (TextView)rootView.findViewById(R.id.tvWind);

        rainView.setText(WeatherResourcesHelper.getPrecipitationString(this.getActivity(),hourlyWeather.getPrecipitationCategory()));
        // The drawable is looked up by name: the lower-cased extended icon string must match a
        // drawable in this package.
        weatherIc.setImageResource(getResources().getIdentifier(
                hourlyWeather.getIconExtended().toLowerCase(Locale.ROOT),
                "drawable",
                getActivity().getPackageName()));
        windIc.setImageResource(WeatherResourcesHelper.getWindIcon(this.getActivity(), hourlyWeather.getWindBearing(),"red"));
        // Rain gets an icon for its precipitation category; any other type gets a fixed icon for
        // that type.
        if (hourlyWeather.getPrecipType().equals("rain")) {
            rainIc.setImageResource(WeatherResourcesHelper.getRainIcon(hourlyWeather.getPrecipitationCategory()));
        } else {
            rainIc.setImageResource(WeatherResourcesHelper.getPrecipitationTypeIcon(hourlyWeather.getPrecipType()));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String tempTypePrefence = preferences.getString(getString(R.string.preference_key_temp_type), getString(R.string.temp_type_default));
        // Any value other than the default means Fahrenheit. Example: 21.5 °C shows as "22"
        // followed by the degree symbol, and in Fahrenheit it is converted by FormattingHelper and
        // then rounded.
        if (tempTypePrefence.equals(getString(R.string.temp_type_default))) {
            // celcius is default
            temperatureView.setText(String.format(Locale.getDefault(), "%d%s",
                    Math.round(hourlyWeather.getTemperature()),
                    getString(R.string.degree_symbol)));
        } else {
            // fahrenheit selected
            temperatureView.setText(String.format(Locale.getDefault(), "%d%s",
                    Math.round(FormattingHelper.formatCelsiusToFahrenheit(hourlyWeather.getTemperature())),
                    getString(R.string.degree_symbol)));
        }

        String windTypePrefence = preferences.getString(getString(R.string.preference_key_wind_type), getString(R.string.wind_type_default));
        // The wind text comes from the hour's data, formatted in the unit named by the wind
        // preference.
        windView.setText(WeatherResourcesHelper.getWindText(this.getActivity(), windTypePrefence, hourlyWeather));


    }

}
