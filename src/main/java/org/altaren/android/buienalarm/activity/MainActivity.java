/*
 * Runs the main screen: a toolbar title that opens a location picker, a ViewPager of per-location
 * pages, a bottom banner and permission prompts. onResume works out which saved location to show
 * from the intent extra, the stored last id or the first location. It then builds the location
 * pages and, for a dynamic location without location permission, swaps in a permission page, or it
 * shows a no-locations page. Fixes for the dynamic location come back as sticky
 * SignificantLocationUpdateEvents, which onEvent turns into an adapter change and a data refresh.
 * Banner ads load only once both the consent framework event and the purchase fetch have arrived,
 * in either order.
 */
package org.altaren.android.buienalarm.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.jaldavia.android.mpbannerview.MPBannerFragment;
import com.jaldavia.android.mpbannerview.MPBannerOptions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.adapter.FragmentPagerAdapter;
import org.altaren.android.buienalarm.databinding.ActivityMainBinding;
import org.altaren.android.buienalarm.event.RefreshFragmentsEvent;
import org.altaren.android.buienalarm.event.RemoveAdsEvent;
import org.altaren.android.buienalarm.event.RequestLocationPermissionEvent;
import org.altaren.android.buienalarm.event.SignificantLocationUpdateEvent;
import org.altaren.android.buienalarm.event.TcfFrameworkLoadedEvent;
import org.altaren.android.buienalarm.fragment.BaseFragment;
import org.altaren.android.buienalarm.fragment.LocationDialogFragment;
import org.altaren.android.buienalarm.fragment.NoLocationsPromptFragment;
import org.altaren.android.buienalarm.fragment.PermissionRequestFragment;
import org.altaren.android.buienalarm.iface.AdLoader;
import org.altaren.android.buienalarm.listener.AdParametersListener;
import org.altaren.android.buienalarm.location.LocationHolder;
import org.altaren.android.buienalarm.location.LocationManager;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.DynamicLocation;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.model.Model;
import org.altaren.android.buienalarm.ui.support.dialog.ComposeContent;
import org.altaren.android.buienalarm.util.AnalyticsHelper;
import org.altaren.android.buienalarm.util.ApiManager;
import org.altaren.android.buienalarm.util.ConnectionHelper;
import org.altaren.android.buienalarm.util.ConsentHelper;
import org.altaren.android.buienalarm.util.FirebaseSubscriptionHelper;
import org.altaren.android.buienalarm.util.NotificationHelper;
import org.altaren.android.buienalarm.util.PreferencesHelper;
import org.altaren.android.buienalarm.util.PurchasesHelper;
import org.altaren.android.buienalarm.util.PurchasesHelperListener;
import org.altaren.android.buienalarm.util.ShareHelper;
import org.altaren.android.buienalarm.util.UtilsKt;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class MainActivity extends BaseActivity implements
        LocationDialogFragment.OnLocationSelectedListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks,
        PurchasesHelperListener {

    /**
     * Intent extra key holding the id of a location to show; onResume uses it once and then
     * removes it from the intent.
     */
    public static final String DATA_LOCATION_ID = "location_id";

    private SharedPreferences preferences;
    private BuienalarmDatabase database;

    /**
     * Id of the location whose pages are shown. onResume reads -1 as "nothing stored", and
     * isDynamicLocationSelected treats -1 as the dynamic location.
     */
    private long selectedLocationId = 0;
    /**
     * Position of the selected location in the picker's list, passed to LocationDialogFragment as
     * its starting index.
     */
    private int locationIndex = 0;
    private int fragmentPosition = 0; // updated by the page change listener

    /**
     * Adapter for the location pages. It is null while a single-page permission or no-locations
     * adapter is on the ViewPager, and setupViewPager rebuilds it while it is null.
     */
    FragmentPagerAdapter pagerAdapter;

    public boolean adsEnabled = true;

    private PurchasesHelper purchasesHelper = PurchasesHelper.getInstance();

    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    /**
     * These two flags form a meeting point. onEvent(TcfFrameworkLoadedEvent) and
     * onPurchasesFetched each set their own flag and, if the other flag is already set, load
     * banners and clear both, so the next pair of signals triggers another load.
     */
    private boolean tcfFrameworkLoaded = false;
    private boolean purchasesFetched = false;

    private boolean showRationale = true;

    /**
     * The launchers are field initializers because registerForActivityResult must be called before
     * the activity reaches the started state.
     */
    private ActivityResultLauncher<String> backgroundLocationPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    this::onBackgroundLocationPermissionResult
            );

    private ActivityResultLauncher<String[]> locationPermissionsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    this::onLocationPermissionsResult
            );

    /**
     * Its result goes to onNotificationPermissionResult, including when the rationale dialog
     * launches the request again.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onNotificationPermissionResult
    );

    private final ActivityResultLauncher<String> ignoredPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            MainActivity::ignorePermissionResult
    );

    /**
     * Receives whether fetchAndActivate activated newly fetched values.
     */
    private static void logRemoteConfigResult(Boolean updated) {
        final String result = updated ? "update" : "not updated";
        Timber.d("Firebase Remote Config %s", result);
    }

    private static void logRemoteConfigFailure(Exception e) {
        Timber.d("Firebase Remote Config task failed: %s", e.getMessage());
    }

    /**
     * Last step of the chain started in onCreate; it waits only for the previous task to complete
     * and does not use its result.
     */
    private Task fetchRemoteConfig(Task ignored) {
        return this.remoteConfig.fetchAndActivate()
            .addOnSuccessListener(MainActivity::logRemoteConfigResult)
            .addOnFailureListener(MainActivity::logRemoteConfigFailure);
    }

    ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before the content view is inflated, so the
        // inflated views pick it up.
        setTheme(R.style.AppTheme_NoActionBar);

        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // life easier with binding
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(21600L) // fetch at most every 6 hours
                .build();
        // Each continueWithTask waits for the previous task, so the defaults are in place before
        // fetched values are activated over them.
        remoteConfig.setConfigSettingsAsync(configSettings)
                .continueWithTask(this::setRemoteConfigDefaults)
                .continueWithTask(this::fetchRemoteConfig);

        NotificationHelper.createNotificationChannels(this);
        FirebaseSubscriptionHelper.subscribeToAllTopics(
                this,
                FirebaseSubscriptionHelper.ForceType.FORCE_ONLY_WHEN_SILENCE_TIME_EXPIRED
        );

        database = BuienalarmDatabase.getInstance(this);

        setSupportActionBar(binding.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.ic_logo_without_bg);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Records that the app has passed its first launch once this screen is created.
        PreferencesHelper.getInstance(this).setIsFirstLaunch(false);

        // disable swiperefresh
        binding.swiperefresh.setEnabled(false);

        // respond to clicks on the location title
        binding.locationTitle.setOnClickListener(this::onLocationTitleClicked);

        // begin monitoring if necessary
        if (database.getIsDynamicLocationEnabled()) {
            // Continuous monitoring runs only when the dynamic location has notifications on. The
            // one-off address lookup below runs in either case and keeps the refresh spinner on
            // while it is subscribed.
            if (database.getDynamicLocation().getAreNotificationsEnabled()) {
                LocationManager.getInstance().startMonitoringLocationChanges(this);
            }

            // get the location with its address
            LocationManager.getInstance().getLocationWithAddress(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::beginRefreshOnLocate)
                    .doOnError(this::endRefreshOnLocationError)
                    .subscribe(this::publishSignificantLocationOnCreate, Timber::e);

        }

        // From Android Q on, background location is a separate permission. The resolve banner
        // appears only when the dynamic location sends notifications without that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Location dynamicLocation = BuienalarmDatabase.getInstance(this).getDynamicLocation();
            int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            if (dynamicLocation != null && dynamicLocation.getAreNotificationsEnabled() &&
                permissionState != PackageManager.PERMISSION_GRANTED) {
                binding.permissionsContainer.setVisibility(View.VISIBLE);
            }
        }

        binding.permissionsContainerCloseButton.setOnClickListener(this::hidePermissionsContainer);
        binding.buttonResolvePermissions.setOnClickListener(this::onResolvePermissionsClicked);


        // Adding the listener before initialize means any callback delivered during initialize
        // reaches this activity; onDestroy removes the listener again.
        purchasesHelper.addListener(this);
        purchasesHelper.initialize(this);

        AnalyticsHelper.getInstance(mFirebaseAnalytics).trackScreenView("graph", MainActivity.class);

        // The intro is shown once: the flag is stored right after showIntro, so later creations
        // skip it.
        if (!preferences.getBoolean("introShown", false)) {
            showIntro();
            SharedPreferences.Editor prefs = preferences.edit();
            prefs.putBoolean("introShown", true).apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances addListener in onCreate so the helper instance no longer holds this activity.
        purchasesHelper.removeListener(this);
    }

    private void onAdsRemoved() {
    }


    /**
     * Sticky so that a RemoveAdsEvent posted before registration is still delivered. Removing it
     * afterwards stops it from being delivered again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveAdsEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        this.onAdsRemoved();
    }

    @Subscribe
    public void onEvent(RefreshFragmentsEvent event) {
        // Forces a new FragmentPagerAdapter even when one exists, so every page is rebuilt.
        setupViewPager(true);
    }

    @Subscribe
    public void onEvent(TcfFrameworkLoadedEvent event) {
        // Synchronized with onPurchasesFetched, so checking and resetting both flags happens as
        // one step whichever signal comes second.
        synchronized (this) {
            this.tcfFrameworkLoaded = true;

            if (this.purchasesFetched) {
                loadBannerAds();
                this.purchasesFetched = false;
                this.tcfFrameworkLoaded = false;
            }
        }
    }


    /**
     * Recreates the whole activity when the broadcast's "message" extra is "refresh" and ignores
     * other messages. equals is called on the extra directly, so the intent has to carry it.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message.equals("refresh")) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.recreate();
                    }
                });
            }
        }
    }

    /**
     * The lookup's LocationHolder is not used. The event carries the dynamic location read back
     * from the database, and it is posted sticky so that subscribers registering later still get
     * the latest fix.
     */
    private void publishSignificantLocationOnCreate(LocationHolder locationHolder) {

        // re-read the dynamic location from the database
        DynamicLocation dynamicLocation = database.getDynamicLocation();

        EventBus.getDefault().postSticky(new SignificantLocationUpdateEvent(dynamicLocation));
    }

    /**
     * Same publication as publishSignificantLocationOnCreate, used after a location permission
     * grant.
     */
    private void publishSignificantLocationOnPermission(LocationHolder locationHolder) {

        // re-read the dynamic location from the database
        DynamicLocation dynamicLocation = database.getDynamicLocation();

        EventBus.getDefault().postSticky(new SignificantLocationUpdateEvent(dynamicLocation));
    }

    /**
     * Same publication, used by the refresh menu action.
     */
    private void publishSignificantLocation(LocationHolder locationHolder) {
        // re-read the dynamic location from the database
        DynamicLocation dynamicLocation = database.getDynamicLocation();

        EventBus.getDefault().postSticky(new SignificantLocationUpdateEvent(dynamicLocation));
    }

    /**
     * Replaces the ViewPager content with a single permission page. pagerAdapter is cleared so
     * that showLocationPages builds fresh location pages later. The spinner is stopped because no
     * location data will load on this page.
     */
    private void showPermissionRequestFlow() {
        PermissionRequestFragment permissionRequestFragment = PermissionRequestFragment.Companion.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentStatePagerAdapter newPagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                return permissionRequestFragment;
            }
        };

        binding.container.setAdapter(newPagerAdapter);

        AnalyticsHelper.getInstance(mFirebaseAnalytics).trackScreenView("permission_flow", MainActivity.class);
        pagerAdapter = null; // the location pages are no longer shown
        setIsRefreshing(false);
    }

    /**
     * Like showPermissionRequestFlow but with the no-locations page; clearing pagerAdapter lets
     * onLocationSelected rebuild the location pages once a location is picked.
     */
    private void showNoLocationsPrompt() {
        NoLocationsPromptFragment locationsPromptFragment = NoLocationsPromptFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentStatePagerAdapter newPagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                return locationsPromptFragment;
            }
        };

        binding.container.setAdapter(newPagerAdapter);

        AnalyticsHelper.getInstance(mFirebaseAnalytics).trackScreenView("no_locations", MainActivity.class);
        pagerAdapter = null; // the location pages are no longer shown
    }

    private void showLocationPages() {
        setupViewPager(false);
    }


    /**
     * Builds the location pages only when none exist or when force is set, as for
     * RefreshFragmentsEvent; otherwise the current adapter and listeners stay.
     */
    private void setupViewPager(boolean force) {
        if (pagerAdapter == null || force) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            pagerAdapter = new FragmentPagerAdapter(fragmentManager, this, selectedLocationId);
            binding.container.setAdapter(pagerAdapter);
            // ViewPager raises values below 1 to 1, so one neighbouring page on each side stays
            // alive.
            binding.container.setOffscreenPageLimit(0);
            binding.container.clearOnPageChangeListeners(); // prevent leaking previous pageChangeListeners
            // The restored position is applied before the listener is attached, so restoring it
            // neither reloads data nor logs a screen view.
            binding.container.setCurrentItem(fragmentPosition);
            binding.container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
                @Override
                public void onPageSelected(int position) {
                    // Each newly selected page loads the current location, since pages created
                    // earlier may hold an older one. The position is kept for onSaveInstanceState.
                    pagerAdapter.getItem(position).loadDataForLocation(selectedLocationId);
                    fragmentPosition = position;
                    // Page 1 is the map, page 2 the weather page, and any other position is logged
                    // as the graph.
                    if (position == 1) {
                        AnalyticsHelper.getInstance(mFirebaseAnalytics).trackScreenView("map", MainActivity.class);
                    } else if (position == 2) {
                        AnalyticsHelper.getInstance(mFirebaseAnalytics).trackScreenView("weather", MainActivity.class);
                    } else {
                        AnalyticsHelper.getInstance(mFirebaseAnalytics).trackScreenView("graph", MainActivity.class);
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) { }
            });
            binding.tabs.setupWithViewPager(binding.container);
            // The tabs are made visible here because onResume hides them when no location exists.
            binding.tabs.setVisibility(View.VISIBLE);
            binding.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) { }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) { }
                @Override
                public void onTabReselected(TabLayout.Tab tab) { }
            });
        }
    }
    public void openWeatherTab() {
        // Index 2 is the weather page, matching the analytics mapping in setupViewPager.
        binding.container.setCurrentItem(2);
    }

    /**
     * Cancels out the page's slide by its offset. For a page 1000 px wide at position -0.5,
     * scrollX becomes -500; at 0.5, -(int)(1000 * -0.5) gives 500. Either way the content is
     * shifted back by as much as it moved.
     */
    private static class NoPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // offset the page scroll so the page stays in place instead of sliding
            if (position < 0) {
                page.setScrollX((int) (page.getWidth() * position));
            } else if (position > 0) {
                page.setScrollX(-(int) (page.getWidth() * -position));
            } else {
                page.setScrollX(0);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart and before onResume, so the position is ready when onResume builds
        // the pages; it reads the key written by onSaveInstanceState.
        fragmentPosition = savedInstanceState.getInt("fragmentPosition");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Privacy consent setup runs on every resume, before any location work.
        ConsentHelper.getSharedInstance().initializePrivacyConsent(this);

        // Computed before selectedLocationId is overwritten: true when the stored last id differs
        // from the id this activity last showed, including the initial 0.
        boolean locationChanged = selectedLocationId != PreferencesHelper.getInstance(this).getLastLocationId();

        selectedLocationId = PreferencesHelper.getInstance(this).getLastLocationId();

        final Intent callingIntent = getIntent();

        // if we were started with a specific location's id, assign that to selectedLocationId
        long locationId = callingIntent.getLongExtra(DATA_LOCATION_ID, -1L);
        // The extra is used once and stored as the last id, so a later pick in the location dialog
        // survives the next resume.
        if (locationId != -1L) {
            this.selectedLocationId = locationId;
            PreferencesHelper.getInstance(this).setLastLocationId(locationId);
            callingIntent.removeExtra(DATA_LOCATION_ID);
        }

        // check if the selected location id is still valid. Locations might have changed since last
        // resume
        if (selectedLocationId == -1) {
            // -1 means no id was stored or passed, so the first location's id is tried instead.
            selectedLocationId = database.getFirstLocationId();
        }

        Location location = database.getLocation(selectedLocationId);

        // fall back to the first location if the selected one no longer exists
        if (location == null) {
            // Example: stored id 7 was deleted elsewhere, so getLocation(7) returns null. The
            // first location is shown and marked as changed, so its data is refreshed below.
            selectedLocationId = database.getFirstLocationId();
            location = database.getLocation(selectedLocationId);
            locationChanged = true;
        }

        // try to add dynamic location if necessary
        if (database.getIsDynamicLocationEnabled()) {
            // With dynamic location enabled, its row is created if missing and is used when no
            // saved location could be found.
            Location dynamicLocation = database.getDynamicLocation();
            if (dynamicLocation == null) {
                dynamicLocation = database.createDynamicLocation(this);
            }

            if (location == null) {
                location = dynamicLocation;
            }
        }
        // listen for location updates when the dynamic location is shown
        if (location instanceof DynamicLocation && !EventBus.getDefault().isRegistered(this)) {
            // EventBus rejects registering the same subscriber twice, hence the isRegistered
            // check; onStart has normally registered already.
            EventBus.getDefault().register(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (location != null) {
            showLocationPages();
        } else if (actionBar != null) {
            binding.locationTitle.setText(R.string.app_name);
            binding.tabs.setVisibility(View.GONE);
        }

        // pagerAdapter is non-null in the saved-location branch because showLocationPages ran just
        // above. A dynamic location without permission swaps to the permission page instead.
        if (location != null) {
            if (location instanceof DynamicLocation) {
                if (!UtilsKt.hasLocationPermission(this)) {
                    showPermissionRequestFlow();
                }
            } else {
                pagerAdapter.changeLocation(selectedLocationId);
                binding.locationTitle.setText(location.getTitle());
                // Saved locations refresh at once only if the selection changed; an unchanged one
                // keeps its loaded data.
                if (locationChanged) {
                    this.getCurrentFragment().refreshData();
                }
            }
        } else {
            showNoLocationsPrompt();
        }

        // show a message passed in the intent extras
        if (this.getIntent().hasExtra("content")) {
            String messageContent = this.getIntent().getStringExtra("content");

            String messageTitle = this.getIntent().getStringExtra("title");
            if (messageTitle == null) {
                messageTitle = this.getString(R.string.psa);
            }

            if (messageContent != null) {
                // show it
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(messageTitle);
                alertDialog.setMessage(messageContent);
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.show();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Written before super so the position is part of the bundle later handed to
        // onRestoreInstanceState.
        savedInstanceState.putInt("fragmentPosition", fragmentPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // respond to press on "action items"
        int id = item.getItemId();

        // Fetched up front for refresh and share. Both need at least one saved location, not
        // counting the fake dynamic entry, and need the selected id to still resolve.
        List<Location> locations = BuienalarmDatabase.getInstance(this)
                .getAllLocationsWithoutFakeDynamicLocation();

        switch (id) {
            case R.id.action_refresh:
                boolean isRefreshAllowed = locations.size() >= 1
                        & database.getLocation(selectedLocationId) != null;

                if (isRefreshAllowed) {

                    boolean isDynamic = database.getLocation(selectedLocationId) instanceof DynamicLocation;

                    // The dynamic location refreshes by requesting a new fix, whose result comes
                    // back through the sticky SignificantLocationUpdateEvent to onEvent. Saved
                    // locations refresh their current page directly.
                    if (isDynamic) {

                        LocationManager.getInstance().getLocationWithAddress(this)
                                .doOnSubscribe(this::beginRefreshOnRefreshAction)
                                .doOnError(this::endRefreshOnLocationError)
                                .subscribe(this::publishSignificantLocation, Timber::e);
                    } else {
                        BaseFragment fragment = this.getCurrentFragment();
                        fragment.refreshData();
                    }

                    final MPBannerFragment bannerFragment = (MPBannerFragment) getSupportFragmentManager().findFragmentById(
                            R.id.banner_fragment);
                    // The banner is refreshed only once configureBannerAd has given it options.
                    if (bannerFragment != null && bannerFragment.getOptions() != null) {
                        bannerFragment.refreshBanner();
                    }
                }
                return true;
            case R.id.action_settings:
                Intent preferenceIntent = new Intent(this, PreferenceActivity.class);
                startActivity(preferenceIntent);
                return true;
            case R.id.action_share:
                isRefreshAllowed = locations.size() >= 1
                        & database.getLocation(selectedLocationId) != null;

                if (isRefreshAllowed) {
                    // On tab 1, the map page, the radar fragment is passed along with index 1;
                    // other tabs pass null and 0.
                    if (binding.tabs.getSelectedTabPosition() == 1) {
                        ShareHelper.shareScreen(this, selectedLocationId, pagerAdapter.getRadarFragment(), 1);
                    } else {
                        ShareHelper.shareScreen(this, selectedLocationId, null, 0);
                    }

                    int selectedItem = binding.tabs.getSelectedTabPosition();
                }
                break;
        }
        // Share and any unhandled item reach the superclass; refresh and settings return true as
        // consumed.
        return super.onOptionsItemSelected(item);
    }

    private void beginRefreshOnLocate(final Disposable disposable) {
        setIsRefreshing(true);
    }

    private void endRefreshOnLocationError(Throwable ex) {
        setIsRefreshing(false);
    }

    private void beginRefreshOnRefreshAction(final Disposable disposable) {
        setIsRefreshing(true);
    }

    private void beginRefreshOnPermissionGranted(final Disposable disposable) {
        setIsRefreshing(true);
    }

    private void endRefreshOnPermissionError(Throwable ex) {
        setIsRefreshing(false);
    }

    /**
     * The SwipeRefreshLayout's gesture is disabled in onCreate, so its spinner serves only as a
     * progress indicator driven by these calls.
     */
    public void setIsRefreshing(boolean value) {
        binding.swiperefresh.setRefreshing(value);
        Timber.d("Set refreshing to %s", value ? "true" : "false");
    }

    @Override
    public void onLocationSelected(int index, Location location) {
        // Picking a location while the permission or no-locations page is shown first restores the
        // location pages.
        if (pagerAdapter == null) {
            showLocationPages();
        }

        locationIndex = index;
        // The other events (consent, refresh) keep arriving whichever location is picked.
        if (location instanceof DynamicLocation) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        selectedLocationId = location.getId();

        if (location.getTitle() != null && !location.getTitle().isEmpty()) {
            binding.locationTitle.setText(location.getTitle());
        } else {
            binding.locationTitle.setText(R.string.app_name);
        }

        // Returns before the id is stored as the last location, so the dynamic location becomes
        // the stored choice only once permission exists.
        if (location instanceof DynamicLocation && !UtilsKt.hasLocationPermission(MainActivity.this)) {
            showPermissionRequestFlow();
            return;
        }

        (pagerAdapter).changeLocation(selectedLocationId);
        // Data and banner are refreshed unless both coordinates equal Location.BOGUS_COORDINATE;
        // one real coordinate is enough.
        if (location.getLongitude() != Location.BOGUS_COORDINATE || location.getLatitude() != Location.BOGUS_COORDINATE) {
            BaseFragment fragment = this.getCurrentFragment();
            fragment.refreshData();

            final MPBannerFragment bannerFragment = (MPBannerFragment) getSupportFragmentManager().findFragmentById(
                    R.id.banner_fragment);

            if (bannerFragment != null) {
                final MPBannerOptions options = bannerFragment.getOptions();
                // The existing banner options are copied into a new builder with the picked
                // location's city, country and content URL. Any failure, such as null options
                // before configureBannerAd has run, is recorded to Crashlytics and leaves the
                // banner as it was.
                try {
                    final HashMap<String, Object> targetingParameters = (HashMap<String, Object>) options
                            .getTargetingParameters();

                    targetingParameters.put("city", location.getCity());
                    targetingParameters.put("country", location.getCountryCode());

                    bannerFragment.setOptions(new MPBannerOptions.Builder()
                            .setPublisherId(options.getPublisherId())
                            .setProfileId(options.getProfileId())
                            .setAdUnit(options.getAdUnit())
                            .setStoreUrl(options.getStoreUrl())
                            .setAdSizes(options.getAdSizes())
                            .setBannerType(options.getBannerType())
                            .setTesting(false)
                            .addTargetingParameters(targetingParameters)
                            .setContentUrl(location.getContentUrl())
                            .build());

                    bannerFragment.refreshBanner();
                } catch (Exception exc) {
                    FirebaseCrashlytics.getInstance().recordException(exc);
                }
            }
        }

        NotificationHelper.cancelNotificationForLocation(this, location);
        // Storing the id makes the next onResume come back to this location.
        PreferencesHelper.getInstance(this).setLastLocationId(selectedLocationId);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the location picker, tagged "dialog", whenever the activity leaves the
        // foreground.
        removeDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register the EventBus subscriber
        EventBus.getDefault().register(this);

        // getErrorDialog returns null when there is no user-resolvable Play services problem, so a
        // dialog appears only when one needs attention. Cancelling it leads on to
        // showLocationWarningDialog.
        int gpsAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        Dialog warningDialog = GoogleApiAvailability.getInstance().getErrorDialog(
                this, gpsAvailability, 0, this::showLocationWarningDialog);

        if (warningDialog != null) {
            warningDialog.show();
        }

        if (!ConnectionHelper.getInstance(this).isNetworkAvailable()) {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_LONG).show();
        }

        if (BuienalarmDatabase.getInstance(this).getIsDynamicLocationEnabled()) {
            if (!UtilsKt.hasLocationPermission(MainActivity.this)) {
                // With dynamic location on, missing location permission is requested at every
                // start; the answer goes to onLocationPermissionsResult.
                locationPermissionsLauncher.launch(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                });
            }

            if (!UtilsKt.hasBackgroundLocationPermission(MainActivity.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BuienalarmDatabase.getInstance(MainActivity.this)
                    .getDynamicLocation().getAreNotificationsEnabled();
            }
        }

        // From Android 13, notifications need a runtime permission. It is requested only if some
        // saved location has notifications on, and the loop stops at the first such location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasSubscriptions = false;

            for (final Location location : BuienalarmDatabase.getInstance(this).getAllLocationsWithoutFakeDynamicLocation()) {
                if (location.getAreNotificationsEnabled()) {
                    hasSubscriptions = true;
                    break;
                }
            }

            if (hasSubscriptions) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // actually request dat permission
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart, so events reach this activity only while it is
        // started.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(RequestLocationPermissionEvent event) {
        // Request code 0; the answer comes through the activity's permission result callback, not
        // through the launchers above.
        ActivityCompat.requestPermissions(
                this,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 0
        );
    }

    @Subscribe
    public void onEvent(SignificantLocationUpdateEvent event) {
        if (event.getLocation() == null) {
            return;
        }

        // So, it seems like event is OK, what about DB?
        Location location = database.getDynamicLocation();

        // A fix counts only when the stored dynamic location exists and both of its coordinates
        // differ from Location.BOGUS_COORDINATE. Otherwise the spinner stops and a fix-unavailable
        // dialog is shown.
        boolean locationValid = location != null
                && location.getLatitude() != Location.BOGUS_COORDINATE
                && location.getLongitude() != Location.BOGUS_COORDINATE;
        
        if (!locationValid) {
            setIsRefreshing(false);

            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.location_fix_unavailable_dialog_title));
            alertDialog.setMessage(getString(R.string.location_fix_unavailable_dialog_message));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
            return;
        }

        // pagerAdapter is null while the permission or no-locations page is shown, so there are no
        // location pages to update.
        if (!isDynamicLocationSelected() || pagerAdapter == null) {
            // if the dynamic location is not currently shown, leave it as-is
            setIsRefreshing(false);
            return;
        }

        // dynamic location is ok, update the adapter
        location = BuienalarmDatabase.getInstance(this).getDynamicLocation();

        // The re-read row gives the id for the adapter, while the title comes from the event's
        // location.
        pagerAdapter.changeLocation(location.getId());
        getCurrentFragment().refreshData();

        if (getSupportActionBar() != null) {
            binding.locationTitle.setText(event.getLocation().getTitle());
        }
    }

    /**
     * Uses the selected tab index as the page index, so tabs and pages must stay in step;
     * pagerAdapter must be set.
     */
    private BaseFragment getCurrentFragment() {
        return pagerAdapter.getItem(binding.tabs.getSelectedTabPosition());
    }

    private boolean isDynamicLocationSelected() {
        // is the selected location the dynamic location?
        Location dynamicLocation = database.getDynamicLocation();
        // An id of -1 also counts as the dynamic location.
        return (dynamicLocation != null
                && dynamicLocation.getId() == selectedLocationId) || selectedLocationId == -1;
    }

    /**
     * Remove any fragment tagged "dialog"
     */
    private void removeDialogFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
    }

    /**
     * Show the LocationDialogFragment so the user can select a location
     */
    public void showLocationDialog() {
        // Any previous picker is removed in the same transaction that adds the new one, so at most
        // one fragment carries the "dialog" tag.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // (Re)set locationIndex to the correct location, falling back to the first one
        List<Location> locations = database.getAllLocationsWithFakeDynamicLocation();
        // Example: ids [3 (dynamic), 5, 9] with selectedLocationId 9 give locationIndex 2; an id
        // not in the list leaves 0.
        this.locationIndex = 0;
        for (Location location : locations) {
            if (location.getId() == selectedLocationId) {
                this.locationIndex = locations.indexOf(location);
                break;
            }
        }

        LocationDialogFragment dialogFragment = LocationDialogFragment.newInstance(locationIndex);
        dialogFragment.setOnLocationSelectedListener(this);

        ft.add(dialogFragment, "dialog");
        ft.commit();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Toast.makeText(this, "Granted", Toast.LENGTH_SHORT).show();
        // Only a fine-location grant starts work: monitoring if the dynamic location has
        // notifications on, then one address lookup published like the refresh action's.
        if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {

            // begin monitoring if necessary
            if (database.getDynamicLocation().getAreNotificationsEnabled()) {
                LocationManager.getInstance().startMonitoringLocationChanges(this);
            }

            LocationManager.getInstance().getLocationWithAddress(this).doOnSubscribe(this::beginRefreshOnPermissionGranted)
                    .doOnError(this::endRefreshOnPermissionError)
                    .subscribe(this::publishSignificantLocationOnPermission, Timber::e);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        showRationale = false;
    }

    @Override
    public void onPurchasesFetched(@NonNull List<? extends Purchase> purchases,
                                   @NonNull List<? extends Purchase> inAppPurchases) {
        // Mirror of onEvent(TcfFrameworkLoadedEvent): whichever of the two arrives second loads
        // the banners and clears both flags.
        synchronized (this) {
            this.purchasesFetched = true;

            if (this.tcfFrameworkLoaded) {
                loadBannerAds();
                this.purchasesFetched = false;
                this.tcfFrameworkLoaded = false;
            }
        }
    }

    @Override
    public void onPurchaseHandled(@NonNull String purchaseToken) {

    }

    @Override
    public void onSkuDetailsFetched(@NonNull List<SkuDetails> skuDetails) {

    }

    private Task setRemoteConfigDefaults(Task task) {
        return this.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    private void showIntro() {
        ComposeContent.INSTANCE.setContentFromJavaActivity(binding.composeView);
    }

    private void loadBannerAds() {
        // load banner ads unless the user has an active subscription
        if (purchasesHelper.getIsPremium()) {
            Timber.i("Subscription active");
            MPBannerOptions.disableBanners();
        } else {
            MPBannerOptions.enableBanners();

            // Both the success path and the error path hand their map to configureBannerAd through
            // this loader.
            AdLoader loader = (parameters) -> this.configureBannerAd(parameters);

            ApiManager.getInstance(this).getAdParameters(
                    new AdParametersListener() {
                        @Override
                        public void onAdParametersResponse(HashMap<String, Object> result) {
                            loader.loadAdWithParameters(result);
                        }
                    },

                    // handle errors
                    (ex) -> onAdParametersError(loader, ex)
            );
        }
    }

    private void configureBannerAd(HashMap<String, Object> parameters) {

        // The "banners" JSON comes from remote config, whose defaults onCreate loads from
        // remote_config_defaults before fetching.
        final String remoteConfigValue = this.remoteConfig.getString("banners");

        final Model.BannerConfiguration bannerConfig = new Gson().fromJson(remoteConfigValue, Model.BannerConfiguration.class);

        // Only the first listed banner type is used. Upper-cased, it must name an
        // MPBannerOptions.BannerType constant, or valueOf throws IllegalArgumentException outside
        // the try block below.
        final MPBannerOptions.BannerType bannerType = MPBannerOptions.BannerType.valueOf(
                bannerConfig.getBannerTypes().get(0).toUpperCase()
        );

        Model.AdUnit adUnit = null;
        // Takes the first ad unit whose position is "bottom", ignoring case; without one, no
        // banner is configured.
        for (Model.AdUnit currentAdUnit : bannerConfig.getAdUnits()) {
            if (currentAdUnit.getPosition().equalsIgnoreCase("BOTTOM")) {
                adUnit = currentAdUnit;
                break;
            }
        }

        if (adUnit == null) {
            // no bottom ad unit configured
            return;
        }

        Location location = BuienalarmDatabase.getInstance(this).getLocation(selectedLocationId);
        String url = bannerConfig.getContentUrlBase();

        // A known location overrides the config's base content URL and adds country (when present)
        // and city targeting, changing parameters in place. Here city is the location title,
        // whereas onLocationSelected uses getCity.
        if (location != null) {
            url = location.getContentUrl();

            if (location.getCountryCode() != null) {
                parameters.put("country", location.getCountryCode());
            }

            parameters.put("city", location.getTitle());
        }

        try {
            MPBannerOptions.Builder builder = new MPBannerOptions.Builder()
                    .setPublisherId(bannerConfig.getPublisherId())
                    .setProfileId(bannerConfig.getProfileId())
                    .setAdUnit(adUnit.getAdUnitId())
                    .setStoreUrl(bannerConfig.getStoreUrl())
                    .setAdSizes(adUnit.getAdSizes())
                    .setBannerType(bannerType)
                    .setContentUrl(url)
                    .setTesting(false)
                    .addTargetingParameters(parameters);

            final MPBannerFragment bannerFragment = (MPBannerFragment) getSupportFragmentManager().findFragmentById(
                    binding.bannerFragment.getId());

            // setOptions comes before reloadBanner so the reload uses the new options; a missing
            // fragment skips both.
            if (bannerFragment != null) {
                bannerFragment.setOptions(builder.build());
            }

            if (bannerFragment != null) {
                bannerFragment.reloadBanner();
            }

        } catch (Exception ex) {
            // The ad unit is logged with the exception so the failing configuration can be
            // identified.
            FirebaseCrashlytics.getInstance().log(adUnit.toString());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private static void onAdParametersError(AdLoader loader, VolleyError ex) {
        // load the banner without extra parameters
        loader.loadAdWithParameters(new HashMap<String, Object>());
    }

    // ### Permission result handlers ### ################################################################

    private void onBackgroundLocationPermissionResult(Boolean isGranted) {
        // Once the stored flag is true it is never updated again. Example: a denial on Android Q
        // with rationale available stores true, and later denials leave it untouched; a denial
        // that stores false lets the next denial check again.
        boolean dialogWasAllowed = preferences.getBoolean("permission_dialog_allowed", false);

        if (!isGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !dialogWasAllowed) {
            boolean shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            preferences.edit().putBoolean("permission_dialog_allowed", shouldShow).apply();
        }
    }

    private void onLocationPermissionsResult(Map<String, Boolean> results) {
    }

    private static void ignorePermissionResult(Boolean isGranted) {
        isGranted.booleanValue();
    }

    private void onNotificationPermissionResult(Boolean isGranted) {
        Toast.makeText(
                this,
                isGranted ? "notification permission granted" : "notification permission denied",
                Toast.LENGTH_SHORT
        ).show();

        if (!isGranted) {
            // If a rationale is still allowed, the system prompt can appear again, so this dialog
            // re-launches the request; otherwise only the settings page can grant the permission.
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                showNotificationPermissionDialog();
            } else {
                // non-contextual dialog with permanentlyDeniedNotification message + general app settings.
                showPermanentlyDeniedNotificationDialog();
            }
        }
    }

    // ### Alert dialogs ################################################################################

    @SuppressLint("ResourceAsColor")
    private void showPermanentlyDeniedNotificationDialog() {
        // Positive opens this app's settings page; negative turns off notifications for every
        // saved location.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alertdialog_notification_permission_permanently_denied_title)
                .setMessage(R.string.alertdialog_notification_permission_permanently_denied_message)
                .setPositiveButton(R.string.open_general_app_settings, this::openAppSettings)
                .setNegativeButton(R.string.disable_notifications, this::disableAllLocationNotifications)
                .create();

        dialog.show();

        // The button is read after show because AlertDialog creates its buttons when it is shown;
        // the red colour marks the disabling choice.
        Button dismiss = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        dismiss.setTextColor(Color.RED);
    }

    @SuppressLint("ResourceAsColor")
    private void showNotificationPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alertdialog_notification_permission_title)
                .setMessage(R.string.alertdialog_notification_permission_message)
                .setPositiveButton(R.string.open_permission_settings, this::requestNotificationPermission)
                .setNegativeButton(R.string.disable_notifications, this::disableAllLocationNotificationsFromPrompt)
                .create();

        dialog.show();

        Button dismiss = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        dismiss.setTextColor(Color.RED);
    }

    /**
     * Called when the Play services error dialog from onStart is cancelled, warning that the app
     * may not work correctly.
     */
    private void showLocationWarningDialog(DialogInterface dialog) {
        AlertDialog.Builder warningBuilder = new AlertDialog.Builder(this);
        warningBuilder.setTitle(R.string.warning);
        warningBuilder.setMessage(getString(R.string.app_may_not_work_correctly, getString(R.string.app_name)));

        warningBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlInterface, int which) {
                dlInterface.dismiss();
            }
        });

        AlertDialog dialogMessage = warningBuilder.create();
        dialogMessage.show();
    }

    // ### Alert dialog click handlers ### ##############################################################

    @SuppressLint("InlinedApi")
    private void requestNotificationPermission(DialogInterface dialog, int which) {
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    private void disableAllLocationNotificationsFromPrompt(DialogInterface dialog, int which) {
        // Only saved locations with notifications on are changed, and each row is saved
        // separately.
        List<Location> locations = BuienalarmDatabase.getInstance(this).getAllLocationsWithoutFakeDynamicLocation();
        for (final Location location : locations) {
            if (location.getAreNotificationsEnabled()) {
                location.setAreNotificationsEnabled(false);
                location.save();
            }
        }
    }

    private void disableAllLocationNotifications(DialogInterface dialog, int which) {
        // Same effect as disableAllLocationNotificationsFromPrompt, reached from the
        // permanently-denied dialog.
        List<Location> locations = BuienalarmDatabase.getInstance(this).getAllLocationsWithoutFakeDynamicLocation();
        for (Location location : locations) {
            if (location.getAreNotificationsEnabled()) {
                location.setAreNotificationsEnabled(false);
                location.save();
            }
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI selects this app's details page; NO_HISTORY and EXCLUDE_FROM_RECENTS
        // keep that settings screen out of the back stack and the recents list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    @SuppressLint("InlinedApi")
    private void requestBackgroundLocationPermission(DialogInterface dialog, int which) {
        backgroundLocationPermissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private void openAppSettingsForBackground(DialogInterface dialog, int which) {
        // Same settings page as openAppSettings, reached from the background-location dialog.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    private void disableDynamicLocationNotifications(DialogInterface dialog, int which) {
        // Turning off the dynamic location's notifications means onCreate no longer shows the
        // background-permission banner.
        Location location = BuienalarmDatabase.getInstance(this).getDynamicLocation();
        location.setAreNotificationsEnabled(false);
        location.save();
    }

    private void disableDynamicLocationNotificationsOnDeny(DialogInterface dialog, int which) {
        // Same effect as disableDynamicLocationNotifications, reached from the permanently-denied
        // dialog.
        Location location = BuienalarmDatabase.getInstance(this).getDynamicLocation();
        location.setAreNotificationsEnabled(false);
        location.save();
    }

    // ### Click handlers ### ###########################################################################


    private void hidePermissionsContainer(View anchor) {
        // Hides the banner only for this activity instance; the next onCreate shows it again while
        // its condition holds.
        RelativeLayout layout = findViewById(R.id.permissions_container);
        layout.setVisibility(View.GONE);
    }

    @SuppressLint("ResourceAsColor")
    private void onResolvePermissionsClicked(View anchor) {
        RelativeLayout container = findViewById(R.id.permissions_container);
        container.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // background location permission only exists from Android Q on
            return;
        }

        AlertDialog dialog;

        // With a rationale available, the dialog requests the permission again; otherwise it was
        // permanently denied and only the app settings can grant it.
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.alertdialog_background_permission_title)
                    .setMessage(R.string.alertdialog_background_permission_message)
                    .setPositiveButton(R.string.open_permission_settings, this::requestBackgroundLocationPermission)
                    .setNegativeButton(R.string.disable_notifications, this::disableDynamicLocationNotifications)
                    .create();
        } else {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.alertdialog_background_permission_permanently_denied_title)
                    .setMessage(R.string.alertdialog_background_permission_permanently_denied_message)
                    .setPositiveButton(R.string.open_general_app_settings, this::openAppSettingsForBackground)
                    .setNegativeButton(R.string.disable_notifications, this::disableDynamicLocationNotificationsOnDeny)
                    .create();
        }

        dialog.show();

        Button dismiss = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        dismiss.setTextColor(Color.RED);
    }

    private void onLocationTitleClicked(View anchor) {
        showLocationDialog();
    }
}
