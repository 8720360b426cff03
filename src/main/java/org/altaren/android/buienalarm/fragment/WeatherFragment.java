package org.altaren.android.buienalarm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaldavia.android.mpbannerview.MPBannerFragment;
import com.jaldavia.android.mpbannerview.MPBannerOptions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Triple;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.BaseActivity;
import org.altaren.android.buienalarm.databinding.FragmentWeatherBinding;
import org.altaren.android.buienalarm.event.TcfFrameworkLoadedEvent;
import org.altaren.android.buienalarm.iface.AdLoader;
import org.altaren.android.buienalarm.listener.AdParametersListener;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.Model;
import org.altaren.android.buienalarm.util.ApiManager;
import org.altaren.android.buienalarm.util.ConsentHelper;
import org.altaren.android.buienalarm.util.PurchasesHelper;
import org.altaren.android.buienalarm.util.PurchasesHelperListener;
import org.altaren.android.buienalarm.util.UtilsKt;

import com.google.gson.Gson;

import timber.log.Timber;

/**
 * Hosts now, short-term and long-term weather child fragments and a banner. Ads load only after
 * both the TCF event and the purchases callback have arrived.
 */
public class WeatherFragment extends BaseFragment implements
        PurchasesHelperListener {
    private final AdSize[] adSizes = {
            AdSize.MEDIUM_RECTANGLE,
            new AdSize(320, 240),
            AdSize.FLUID};

    FragmentWeatherBinding binding;
    private Disposable disposable;
    private WeatherLongTermFragment longTermFragment;
    private WeatherNowFragment nowFragment;
    private WeatherShortTermFragment shortTermFragment;

    private PurchasesHelper purchasesHelper = PurchasesHelper.getInstance();
    private boolean purchasesFetched = false;
    private boolean tcfLoaded = false;


    public static WeatherFragment newInstance(long locationId) {
        Bundle args = new Bundle();
        WeatherFragment fragment = new WeatherFragment();
        args.putLong("location_id", locationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Premium users and detached fragments get no ads.
     */
    private void loadAds() {
        if( purchasesHelper.getIsPremium() )
            return;

        if (! isAdded())
            return;

        AdLoader loader = this::loadBannerAds;
        ApiManager.getInstance(this.requireContext()).getAdParameters(new AdParametersListener(){
            @Override
            public void onAdParametersResponse(HashMap<String, Object> parameters) {
                loader.loadAdWithParameters(parameters);
            }
        }, (error) -> {
            onAdParametersError(loader, error);
        });
    }

    /**
     * A parameter error still loads the banner, with an empty parameter map.
     */
    private static void onAdParametersError(AdLoader loader, VolleyError error) {
        loader.loadAdWithParameters(new HashMap<>());
    }

    @Override
    public void loadDataForLocation(long id) {
        locationId = id;
        Location location = BuienalarmDatabase.getInstance(getActivity())
                .getLocation(id);

        // location may be null here. The NPE from getLatLng() is caught below, and crash keys
        // record which location values were present.
        BaseActivity activity = ((BaseActivity) getActivity());

        if (activity != null) {
            if (isAdded()) {
                setIsRefreshing(true);

                com.jaldavia.api.android.ApiManager manager = com.jaldavia.api.android.ApiManager.getInstance();
                try {
                    disposable = manager.fetchWeather(location.getLatLng())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> stopRefreshing())
                            .subscribeWith(new DisposableSingleObserver<Triple<com.jaldavia.api.android.Model.WeatherHourly, ArrayList<com.jaldavia.api.android.Model.WeatherHourly>, ArrayList<com.jaldavia.api.android.Model.WeatherDaily>>>() {
                                @Override
                                public void onSuccess(Triple<com.jaldavia.api.android.Model.WeatherHourly, ArrayList<com.jaldavia.api.android.Model.WeatherHourly>, ArrayList<com.jaldavia.api.android.Model.WeatherDaily>> weatherData) {
                                    // Empty hourly and daily lists show a snackbar. The child
                                    // fragments are still replaced.
                                    if (weatherData.component2().isEmpty() && weatherData.component3().isEmpty()) {
                                        UtilsKt.showSnackBar(getView(), getString(R.string.no_data_error));
                                    }
                                    nowFragment = WeatherNowFragment.newInstance(weatherData.getFirst());
                                    shortTermFragment = WeatherShortTermFragment.newInstance(weatherData.getSecond());
                                    // Checked before longTermFragment is replaced, so banners
                                    // refresh only on reloads, not on the first load.
                                    if (longTermFragment != null) {
                                        refreshBanners();
                                    }
                                    longTermFragment = WeatherLongTermFragment.newInstance(locationId, weatherData.getThird());
                                    try {
                                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                                        fragmentTransaction.replace(R.id.weatherShortContainer, shortTermFragment);
                                        fragmentTransaction.replace(R.id.weatherNowContainer, nowFragment);
                                        fragmentTransaction.replace(R.id.weatherLongContainer, longTermFragment);
                                        fragmentTransaction.commit();
                                    } catch (Exception ex) {
                                        FirebaseCrashlytics.getInstance().recordException(ex);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Timber.e(e);
                                    UtilsKt.showSnackBar(getView(), getString(R.string.no_data_error));
                                }
                            });
                } catch (NullPointerException npe) {
                    FirebaseCrashlytics.getInstance()
                            .setCustomKey("location_is_dynamic", location != null ? location.isDynamic() ? "true" : "false" : "location is null");
                    FirebaseCrashlytics.getInstance()
                            .setCustomKey("location_title", location != null ? location.getTitle() : "location is null");
                    FirebaseCrashlytics.getInstance()
                            .setCustomKey("location_latitude", location != null ? String.format(Locale.US, "%f", location.getLatitude()) : "location is null");
                    FirebaseCrashlytics.getInstance()
                            .setCustomKey("location_longitude", location != null ? String.format(Locale.US, "%f", location.getLongitude()) : "location is null");
                    FirebaseCrashlytics.getInstance()
                            .recordException(npe);
                }
            }
        }
    }

    private void stopRefreshing() {
        setIsRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        // -1 when the argument is absent.
        locationId = getArguments().getLong("location_id",-1L);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_weather, null, false);
        // The isRegistered(this) guard keeps register(this) from running twice. onDestroyView calls
        // unregister(this) under the same guard.
        if (! EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ConsentHelper.getSharedInstance().initializePrivacyConsent(requireContext());
        // The listener is added before initialize so a purchases result reported during
        // initialization reaches this fragment.
        purchasesHelper.addListener(this);
        purchasesHelper.initialize(requireContext());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if( EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        purchasesHelper.removeListener(this);
    }

    @Subscribe
    public void onEvent(TcfFrameworkLoadedEvent event) {
        // Synchronized with onPurchasesFetched so the check and the reset of both flags happen as
        // one step. Whichever event comes second loads ads. Clearing both flags means the next
        // pair of events triggers again.
        synchronized (this) {
            tcfLoaded = true;
            if (purchasesFetched) {
                loadAds();
                purchasesFetched = false;
                tcfLoaded = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    public void onPurchaseHandled(String sku) {

    }

    @Override
    public void onPurchasesFetched(List<? extends Purchase> purchases, List<? extends Purchase> purchases1) {
        synchronized (this) {
            // Mirror of onEvent: this flag is set, then ads load only if TCF already arrived.
            purchasesFetched = true;
            if( tcfLoaded ) {
                loadAds();
                purchasesFetched = false;
                tcfLoaded = false;
            }
        }
    }

    @Override
    public void onSkuDetailsFetched(List<SkuDetails> skus) {

    }

    /**
     * Builds the banner options from the "banners" remote config. A known location adds city, adds
     * country when present, and replaces the config's content URL with its own.
     */
    private void loadBannerAds(HashMap parameters) {

        String bannerConfigJson = FirebaseRemoteConfig.getInstance().getString("banners");
        Model.BannerConfiguration bannersConfig;

        bannersConfig = new Gson()
                .fromJson(bannerConfigJson, Model.BannerConfiguration.class);

        Location location = BuienalarmDatabase.getInstance(getActivity())
                .getLocation(locationId);

        String contentUrl = bannersConfig.getContentUrlBase();
        if (location != null) {
            if( location.getCountryCode() != null) {
                parameters.put("country", location.getCountryCode());
            }
            parameters.put("city", location.getTitle());
            contentUrl = location.getContentUrl();
        }

        // The first banner type, upper-cased, must name a BannerType constant. This runs outside
        // the try below, so a bad or empty list throws to the caller.
        MPBannerOptions.BannerType bannerType =
                MPBannerOptions.BannerType.valueOf(bannersConfig.getBannerTypes().get(0).toUpperCase());

        Model.AdUnit adUnit = null;
        // Takes the first unit whose position equals WEATHER1, ignoring case. With none, no banner
        // is configured.
        for (Model.AdUnit unit : bannersConfig.getAdUnits()) {
            if (unit.getPosition().equalsIgnoreCase("WEATHER1")) {
                adUnit = unit;
                break;
            }
        }

        try {
            // Checked again because the parameters response can arrive after the fragment is
            // detached.
            if (isAdded() && adUnit != null) {
                // Create options with publisher and profile Id
                MPBannerOptions.Builder builder = new MPBannerOptions.Builder()
                        .setPublisherId(bannersConfig.getPublisherId())
                        .setProfileId(bannersConfig.getProfileId())
                        .setAdUnit(adUnit.getAdUnitId())
                        .setStoreUrl(bannersConfig.getStoreUrl())
                        .setAdSizes(adUnit.getAdSizes())
                        .setBannerType(bannerType)
                        .setTesting(false)
                        .addTargetingParameters(parameters)
                        .setContentUrl(contentUrl);

                // Only configure the banner fragment if it exists
                MPBannerFragment mpBannerFragment = (MPBannerFragment) getChildFragmentManager()
                        .findFragmentById(binding.banner1.getId());

                if (mpBannerFragment != null) {
                    mpBannerFragment.setOptions(builder.build());
                    mpBannerFragment.reloadBanner();
                }
            }
        } catch (Exception e) {
            if( adUnit != null)
                FirebaseCrashlytics.getInstance().log( adUnit.toString ());
            else
                FirebaseCrashlytics.getInstance().log( "adUnit is null");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * banner1 gets the current city, country and content URL, then refreshes. banner2 only
     * refreshes. Errors in either lookup are ignored.
     */
    public void refreshBanners() {
        try {
            MPBannerFragment mpBannerFragment = (MPBannerFragment) getChildFragmentManager()
                    .findFragmentByTag("banner1_fragment");

            if (mpBannerFragment != null) {
                MPBannerOptions options = mpBannerFragment.getOptions();
                Location location = BuienalarmDatabase.getInstance(requireContext())
                        .getLocation(locationId);
                try {
                    HashMap parameters = (HashMap) options.getTargetingParameters();
                    // A null location throws here. The finally block still refreshes banner1 with
                    // its previous options.
                    parameters.put("city",location.getCity());
                    parameters.put("country", location.getCountryCode());
                    mpBannerFragment.setOptions(
                            options.toBuilder()
                                    .addTargetingParameters(parameters)
                                    .setContentUrl( location.getContentUrl())
                                    .build());
                } catch (Exception e1) {
                    FirebaseCrashlytics.getInstance().recordException(e1);
                } finally {
                    mpBannerFragment.refreshBanner();
                }
            }
        } catch (Exception e1) {
            // ignore
        }
        try {
            MPBannerFragment secondBannerFragment = (MPBannerFragment) getChildFragmentManager()
                    .findFragmentByTag("banner2_fragment");

            if (secondBannerFragment != null) {
                secondBannerFragment.refreshBanner();
            }
        } catch (Exception exc) {
            // ignore
        }
    }
}
