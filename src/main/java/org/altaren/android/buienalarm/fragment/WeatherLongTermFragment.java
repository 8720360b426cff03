/*
 * Shows a multi-day forecast as a RecyclerView list and places one ad banner in its fifth row.
 * newInstance stores the day list and location id as arguments, onCreate reads them back along
 * with the default shared preferences, and onResume builds a new adapter on every resume. When row
 * 4 is bound, ApiManager is asked for ad parameters, and loadBannerAt adds an MPBannerFragment
 * tagged "banner2_fragment" to that row through the child fragment manager. For non-premium users,
 * a scroll listener on the activity's scroll view reloads that banner once it scrolls into sight.
 * PurchasesHelper is a shared singleton; this fragment listens to it from onCreateView until
 * onDestroyView.
 */
package org.altaren.android.buienalarm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaldavia.android.mpbannerview.MPBannerFragment;
import com.jaldavia.android.mpbannerview.MPBannerOptions;
import com.jaldavia.android.mpbannerview.MPBannerOptions.BannerType;
import com.jaldavia.api.android.Model;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.iface.AdLoader;
import org.altaren.android.buienalarm.listener.AdParametersListener;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.Model.AdUnit;
import org.altaren.android.buienalarm.model.Model.BannerConfiguration;
import org.altaren.android.buienalarm.util.ApiManager;
import org.altaren.android.buienalarm.util.FormattingHelper;
import org.altaren.android.buienalarm.util.PurchasesHelper;
import org.altaren.android.buienalarm.util.PurchasesHelperListener;
import org.altaren.android.buienalarm.util.WeatherResourcesHelper;

import logging.AppLog;

/**
 * Implements PurchasesHelperListener so onPurchasesFetched can set up banner handling once
 * purchase state is known.
 */
public class WeatherLongTermFragment extends Fragment implements PurchasesHelperListener {
    /**
     * Bundle key for the serialized list of days that newInstance writes and onCreate reads.
     */
    public final static String WEATHER_DAILY = "org.altaren.android.buienalarm.forecast.daily";
    public final static String WEATHER_LOCATION_ID = "org.altaren.android.buienalarm.forecast_location_id";
    /**
     * Id of the location in BuienalarmDatabase; it supplies country, city and content URL for ad
     * targeting.
     */
    private long locationId;
    /**
     * Taken from the arguments in onCreate and handed to each new adapter; when it is null, the
     * adapter shows a single row and leaves it unfilled.
     */
    ArrayList<Model.WeatherDaily> dailyWeatherList;
    /**
     * Replaced by a new instance on every onResume.
     */
    private DailyWeatherAdapter dailyAdapter = null;
    private RecyclerView recyclerView;
    SharedPreferences preferences;

    /**
     * Set in onAttach only when the context is an Activity; it is used for database lookups.
     */
    private Activity activity = null;
    /**
     * Singleton shared with the rest of the app, so premium and loaded flags read here reflect
     * global purchase state.
     */
    private PurchasesHelper purchasesHelper = PurchasesHelper.getInstance();
    /**
     * Kept so onResume can find the RecyclerView inside the inflated layout.
     */
    ViewGroup rootView;

    /**
     * Inner (non-static) adapter, so it can call the fragment's getString, getResources,
     * preferences and child fragment manager while binding.
     */
    public class DailyWeatherAdapter extends RecyclerView.Adapter<DailyWeatherAdapter.DailyWeatherViewHolder>{

        /**
         * The list the fragment passed in, kept as the same reference; positions index straight
         * into it.
         */
        private ArrayList<Model.WeatherDaily> weatherDays;
        private Context context;

        /*
         * View holder class.
         */
        class DailyWeatherViewHolder extends RecyclerView.ViewHolder {
            LinearLayout dailyContainer;
            TextView dayView;
            TextView dateView;
            TextView summaryView;
            ImageView weatherIconView;
            TextView temperatureView;
            ImageView windIconView;
            TextView windView;
            ImageView rainIconView;
            TextView rainView;

            FragmentContainerView bannerContainer;

            DailyWeatherViewHolder(View v) {
                super(v);

                // All child views are looked up once here, so binding only sets values.
                dailyContainer = (LinearLayout) v.findViewById(R.id.dailyContainer);
                dayView = (TextView) v.findViewById(R.id.tvDay);
                dateView = (TextView) v.findViewById(R.id.tvDate);
                summaryView = (TextView) v.findViewById(R.id.tvSummary);
                weatherIconView = (ImageView) v.findViewById(R.id.ivWeatherIcon);
                temperatureView = (TextView) v.findViewById(R.id.tvTemperature);
                windIconView = (ImageView) v.findViewById(R.id.ivWindIcon);
                windView = (TextView) v.findViewById(R.id.tvWind);
                rainIconView = (ImageView) v.findViewById(R.id.ivRainIcon);
                rainView = (TextView) v.findViewById(R.id.tvRain);
                // This container's id is overwritten on each bind, so it cannot be found again by
                // R.id.banner2_container.
                bannerContainer = (FragmentContainerView) v.findViewById(R.id.banner2_container);
            }
        }

        /**
         * Constructor for the adapter, we will store all the data in this object
         */
        public DailyWeatherAdapter(ArrayList<Model.WeatherDaily> weatherDayList, Context context) {
            this.weatherDays = weatherDayList;
            this.context = context;
        }

        /*
         * Create and return our view holder.
         */
        @NonNull
        @Override
        public DailyWeatherAdapter.DailyWeatherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // attachToRoot is false because the RecyclerView adds the row itself; the parent is
            // still passed so layout params resolve.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_weather_item, parent, false);
            return new DailyWeatherAdapter.DailyWeatherViewHolder(view);

        }

        /*
         * Fill the view holder with the data of the day at the given position.
         * The fifth row also gets a banner.
         */
        @Override
        public void onBindViewHolder(@NonNull DailyWeatherAdapter.DailyWeatherViewHolder holder, int position) {

            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(0, 0, 0, 0);
            lparams.gravity = Gravity.CENTER_HORIZONTAL;

            // With no data, getItemCount still reports one row, and this check keeps that row
            // empty instead of reading a null list.
            if (weatherDays != null) {
                Model.WeatherDaily weatherDay = this.weatherDays.get(position);
                // Each bind gives the banner container a new unique id, so a later fragment
                // transaction targets this exact row view and not a recycled one bound elsewhere.
                int bannerPosition = View.generateViewId();
                holder.bannerContainer.setId(bannerPosition);
                // Only the fifth row (index 4) requests a banner.
                if (position == 4) {
                    try {
                        // Captures the id just generated, so the asynchronous response places the
                        // banner into the container of this bind.
                        AdLoader loader = (HashMap<String, Object> adParameters) -> {
                            loadBannerAt(bannerPosition, adParameters);
                        };
                        // Success and failure both end in loadBannerAt; on failure it gets an
                        // empty map, so the banner is still tried without extra targeting.
                        ApiManager.getInstance(requireContext()).getAdParameters(
                                new AdParametersListener() {
                                    @Override
                                    public void onAdParametersResponse(HashMap<String, Object> adParameters) {
                                        loader.loadAdWithParameters(adParameters);
                                    }
                                },
                                // load the banner without extra parameters when they can't be retrieved
                                error -> loader.loadAdWithParameters(new HashMap<>())
                        );
                    } catch (RuntimeException re) {
                        // requireContext throws IllegalStateException, a RuntimeException, when
                        // the fragment is not attached; in that case no banner request is made for
                        // this bind.
                        AppLog.log("Not allowed yet");
                        AppLog.logException(re);
                    }
                }
                // Timestamps are Unix seconds; both helpers multiply by 1000 for Date.
                holder.dayView.setText(String.format("%s", formatWeekdayName(weatherDay.getTimestamp())));
                holder.dateView.setText(String.format("%s", formatDayAndMonth(weatherDay.getTimestamp())));

                // The summary text is shown only for a Dutch device language; for any other
                // language the view is hidden.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) {
                    holder.summaryView.setText(weatherDay.getSummaryText());
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                }

                // The drawable is looked up by name: the lower-cased extended icon string must
                // match a drawable resource in this package.
                holder.weatherIconView.setImageResource(getResources().getIdentifier(
                        weatherDay.getIconExtended().toLowerCase(Locale.ROOT),
                        "drawable",
                        getActivity().getPackageName()));

                // apply user defined temperature type preference (degrees celcius or degrees fahrenheit)
                String tempTypePrefence = preferences.getString(getString(R.string.preference_key_temp_type), getString(R.string.temp_type_default));
                // Any stored value other than the default is treated as Fahrenheit. Example: low
                // 12.4 and high 18.6 in Celsius give "12/19", with the degree symbol after each
                // number, because Math.round rounds half up.
                if (tempTypePrefence.equals(getString(R.string.temp_type_default))) {
                    // celcius is default
                    holder.temperatureView.setText(String.format(Locale.getDefault(), "%d%s/%d%s",
                            Math.round(weatherDay.getTemperatureLow()),
                            getString(R.string.degree_symbol),
                            Math.round(weatherDay.getTemperatureHigh()),
                            getString(R.string.degree_symbol)));
                } else {
                    // fahrenheit selected
                    holder.temperatureView.setText(String.format(Locale.getDefault(), "%d%s/%d%s",
                            Math.round(FormattingHelper.formatCelsiusToFahrenheit(weatherDay.getTemperatureLow())),
                            getString(R.string.degree_symbol),
                            Math.round(FormattingHelper.formatCelsiusToFahrenheit(weatherDay.getTemperatureHigh())),
                            getString(R.string.degree_symbol)));
                }

                // The wind icon is chosen from the bearing, using the "red" variant.
                holder.windIconView.setImageResource(WeatherResourcesHelper.getWindIcon(this.context,weatherDay.getWindBearing(), "red"));


                // apply user defined wind speed type preference
                String windTypePrefence = preferences.getString(getString(R.string.preference_key_wind_type), getString(R.string.wind_type_default));
                holder.windView.setText(WeatherResourcesHelper.getWindText(this.context, windTypePrefence, weatherDay));
                // Rain gets an amount-based icon from the precipitation value; any other type gets
                // a fixed icon for that type.
                if (weatherDay.getPrecipType().equals("rain")) {
                    holder.rainIconView.setImageResource(WeatherResourcesHelper.getRainIconFor14day(weatherDay.getPrecipitation()));
                } else {
                    holder.rainIconView.setImageResource(WeatherResourcesHelper.getPrecipitationTypeIcon(weatherDay.getPrecipType()));
                }
                holder.rainView.setText(WeatherResourcesHelper.getPrecipitationString(this.context, weatherDay.getPrecipitationCategory()));
                // "0.#" shows at most one decimal and drops a zero fraction: 3.0 becomes "3" and
                // 0.4 stays "0.4".
                DecimalFormat dfPrecipitation = new DecimalFormat("0.#");
                double precipitation = weatherDay.getPrecipitation();
                String precipitationType = "mm";
                double solid =  weatherDay.getPrecipitationSolid();
                // Solid precipitation, when positive, replaces the liquid amount and switches the
                // unit. Example: 1.5 mm rain with 2.0 solid shows "2 cm".
                if (solid > 0.0) {
                    precipitation = solid;
                    precipitationType = "cm";
                }
                holder.rainView.setText(String.format(Locale.getDefault(),
                        "%s %s", dfPrecipitation.format(precipitation), precipitationType));

            }

        }

        /*
         * Number of days, or a single row when there is no data.
         */
        @Override
        public int getItemCount() {
            // Returns one for a null list so the list is never empty; that row is left blank by
            // onBindViewHolder.
            if (this.weatherDays == null) {
                return 1;
            } else {
                return this.weatherDays.size();
            }
        }

        private String formatDayAndMonth(long timestamp) {
            // SimpleDateFormat without a locale uses the default locale, so the result reads like
            // "5 March" in English, with the day number first.
            Date date = new Date(timestamp * 1000L); // *1000 is to convert seconds to milliseconds
            // Format the date to display month in locale setting
            SimpleDateFormat sdfmonth = new SimpleDateFormat("MMMM"); // the name of the month
            // Format the date to display day of month
            SimpleDateFormat sdf = new SimpleDateFormat("d"); // the day of the month
            return sdf.format(date) + " " + sdfmonth.format(date);
        }

        private String formatWeekdayName(long timestamp) {
            Date date = new Date(timestamp * 1000L); // *1000 is to convert seconds to milliseconds
            // Format the date to display the name of the weekday, capitalized
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
            String res = sdf.format(date);
            // Upper-cases the first letter and lower-cases the rest, e.g. "maandag" becomes
            // "Maandag".
            res = res.substring(0, 1).toUpperCase() + res.substring(1).toLowerCase();
            return res;
        }


        // retrieve banner configuration and place
        // a banner in container with specified container id
        private void loadBannerAt(int containerId, HashMap<String, Object> adParameters) {
            // retrieve banner configuration settings
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // The "banners" remote-config value is JSON parsed by Gson into BannerConfiguration;
            // it supplies ids, store URL, banner types and ad units.
            String jsonString = remoteConfig.getString("banners");
            BannerConfiguration bannerConfiguration = new Gson().fromJson(jsonString, BannerConfiguration.class);

            // The targeting parameters
            HashMap<String, Object> targetingParameters = adParameters;

            // optional content url
            Location actualLocation = BuienalarmDatabase.getInstance(getActivity()).getLocation(locationId);
            // The configured base URL is the fallback; a known location replaces it with its own
            // content URL.
            String contentUrl = bannerConfiguration.getContentUrlBase();

            // Add the targeting parameters from the location, if available
            if (actualLocation != null) {
                if (actualLocation.getCountryCode() != null) {
                    targetingParameters.put("country", actualLocation.getCountryCode());
                }
                targetingParameters.put("city", actualLocation.getTitle());
                contentUrl = actualLocation.getContentUrl();
            }

            // MPBannerOptions
            BannerType bannerType = BannerType.valueOf(bannerConfiguration.getBannerTypes().get(0).toUpperCase());
            AdUnit adUnit = null;
            // Picks the first ad unit whose position equals "WEATHER2", ignoring case; if none
            // matches, adUnit stays null and no banner is placed.
            for (AdUnit au : bannerConfiguration.getAdUnits()) {
                if (au.getPosition().equalsIgnoreCase("WEATHER2")) {
                    adUnit = au;
                    break;
                }
            }

            // place the banner once, if an ad unit is configured
            if (isAdded() && getView() != null && getView().findViewById(containerId) != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                MPBannerFragment bannerFragment2 = (MPBannerFragment) fragmentManager.findFragmentByTag("banner2_fragment");
                // The tag check allows only one banner fragment, so later binds of row 4 don't add
                // a second one.
                if (bannerFragment2 == null) {
                    if (adUnit != null) {
                        try {
                            MPBannerOptions bannerOptions2 = new MPBannerOptions.Builder()
                                    .setPublisherId(bannerConfiguration.getPublisherId())
                                    .setProfileId(bannerConfiguration.getProfileId())
                                    .setAdUnit(adUnit.getAdUnitId())
                                    .setStoreUrl(bannerConfiguration.getStoreUrl())
                                    .setAdSizes(adUnit.getAdSizes())
                                    .setBannerType(bannerType)
                                    .setTesting(false)
                                    .addTargetingParameters(targetingParameters)
                                    .setContentUrl(contentUrl)
                                    .build();
                            // Replace instantiates MPBannerFragment with the options bundle as its
                            // arguments and tags it so other methods can find it.
                            fragmentManager.beginTransaction()
                                    .setReorderingAllowed(true)
                                    .replace(containerId, MPBannerFragment.class, bannerOptions2.toBundle(), "banner2_fragment")
                                    .commit();
                            // placed now, while the container found above is still shown
                            fragmentManager.executePendingTransactions();
                        } catch (Exception e) {
                            // Any failure while building or adding the banner is logged to
                            // Crashlytics along with the ad unit description.
                            FirebaseCrashlytics.getInstance().log(adUnit.toString());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }

        }


    }

    //============= code outside adapter class ==========================

    private void attachScrollBanner(final HashMap<String, Object> targetingparameters, final String contentUrl) {

        // Adds a scroll listener that waits for purchases to load and for the tagged banner view
        // to exist, then reloads the banner once it is on screen. Each call adds its own listener,
        // and each listener removes itself after its single reload.
        if (getActivity() != null) {
            // The scroll view is looked up in the activity's layout, not in this fragment's view.
            final ScrollView scrollView = getActivity().findViewById(R.id.scrollView);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    try {
                        // Until purchases are loaded, every scroll event does nothing and the
                        // listener stays registered.
                        if (purchasesHelper.getPurchasesLoaded()) {
                            FragmentManager fragmentManager = getChildFragmentManager();
                            MPBannerFragment bannerFragment2 = (MPBannerFragment) fragmentManager.findFragmentByTag("banner2_fragment");
                            if (bannerFragment2 == null) return;

                            View bannerFragmentView = bannerFragment2.getView();
                            if (bannerFragmentView == null) return;
                            int[] location = new int[2];
                            bannerFragmentView.getLocationOnScreen(location);

                            // load the ad once the banner has scrolled into view
                            if (location[1] < scrollView.getHeight()) {

                                bannerFragment2.reloadBanner();

                                // Removing the listener here limits it to one reload.
                                scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                            }
                        }
                    } catch (IllegalStateException ise) {
                        // getChildFragmentManager throws IllegalStateException when the fragment
                        // is no longer attached; the event is logged and the listener stays
                        // registered.
                        AppLog.logException(ise);
                    }
                }
            });

        }


    }

    //============= code outside adapter class ==========================

    public static WeatherLongTermFragment newInstance(long locationId, ArrayList<Model.WeatherDaily> weatherDaily) {
        // Instantiate a new fragment
        WeatherLongTermFragment fragment = new WeatherLongTermFragment();

        // Save the parameters
        Bundle args = new Bundle();
        // The list is stored as Serializable, so the list and its elements must be serializable.
        args.putSerializable(WEATHER_DAILY, weatherDaily);
        args.putLong(WEATHER_LOCATION_ID, locationId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Kept for database lookups in onCreateView and onPurchasesFetched.
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        dailyWeatherList = (ArrayList<Model.WeatherDaily>) arguments.getSerializable(WEATHER_DAILY);
        locationId = arguments.getLong(WEATHER_LOCATION_ID);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_weather_long_term, container, false);

        // initialize purchases helper
        purchasesHelper.addListener(this);
        // This registration is undone in onDestroyView.
        purchasesHelper.initialize(requireContext());

        try {
            // Premium users get no scroll listener; a RuntimeException from the purchase or
            // database calls is logged, and the view is still returned.
            if (!purchasesHelper.getIsPremium()) {
                Location actualLocation = BuienalarmDatabase.getInstance(activity).getLocation(locationId);
                // Create a HashMap to store the targeting parameters
                HashMap<String, Object> targetingParameters = new HashMap<>();
                // Add the targeting parameters from the location, if available
                if (actualLocation.getCountryCode() != null) {
                    targetingParameters.put("country", actualLocation.getCountryCode());
                }
                // The city is always added; the country is added only when the location has one.
                targetingParameters.put("city", actualLocation.getTitle());

                // schedule banner ad handling
                attachScrollBanner(targetingParameters, actualLocation.getContentUrl());
            }
        } catch (RuntimeException re) {
            AppLog.log("Not yet allowed");
            AppLog.logException(re);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is set on every resume, so all rows bind again and pick up unit
        // preferences changed while the fragment was paused.
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Nested scrolling is off so the list does not scroll on its own inside the outer scroll
        // view that the banner listener watches.
        recyclerView.setNestedScrollingEnabled(false);

        dailyAdapter = new DailyWeatherAdapter(dailyWeatherList, getActivity());
        recyclerView.setAdapter(dailyAdapter);
    }

    /**
     * Does nothing until the tagged banner fragment has been added by loadBannerAt.
     */
    public void refreshBanner() {
        FragmentManager fragmentManager = getChildFragmentManager();
        MPBannerFragment bannerFragment2 = (MPBannerFragment) fragmentManager.findFragmentByTag("banner2_fragment");
        if (bannerFragment2 != null) {
            bannerFragment2.refreshBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSkuDetailsFetched(List<SkuDetails> skuDetails) {
        // nothing to do here
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addListener in onCreateView, so purchase callbacks stop once the view is
        // gone.
        purchasesHelper.removeListener(this);
    }

    @Override
    public void onPurchasesFetched(List<? extends Purchase> subscriptions, List<? extends Purchase> inapps) {
        // only show ads when not premium
        if (!purchasesHelper.getIsPremium()) {
            Location actualLocation = BuienalarmDatabase.getInstance(activity).getLocation(locationId);
            // Create a HashMap to store the targeting parameters
            HashMap<String, Object> targetingParameters = new HashMap<>();
            // Add the targeting parameters from the location, if available
            if (actualLocation.getCountryCode() != null) {
                targetingParameters.put("country", actualLocation.getCountryCode());
            }
            targetingParameters.put("city", actualLocation.getTitle());

            // schedule banner ad handling
            attachScrollBanner(targetingParameters, actualLocation.getContentUrl());
        }
    }

    @Override
    public void onPurchaseHandled(String productId) {
        // nothing to do here
    }
}
