/*
 * Runs a seven-page onboarding pager, positions 0 to 6, that asks for location, background
 * location, notification permission and privacy consent, then opens MainActivity. A page-change
 * listener rebinds the two bottom buttons for each position. Each handler either moves the pager
 * itself or launches a permission request whose result callback moves it. Page numbers are
 * hard-coded across the switch, the absolute setCurrentItem targets and the relative +1/+2 jumps,
 * so adding or reordering a page means changing all of them together. Version checks skip pages:
 * background location needs Q or later, and the notification request needs TIRAMISU or later.
 */
package org.altaren.android.buienalarm.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Map;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.adapter.FirstRunPagerAdapter;
import org.altaren.android.buienalarm.databinding.ActivityFirstRunBinding;
import org.altaren.android.buienalarm.location.LocationPermissionDialogFragment;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.util.AnalyticsHelper;
import org.altaren.android.buienalarm.util.ConsentHelper;

import logging.AppLog;

import preference.PreferenceProvider;

public class FirstRunActivity extends BaseActivity {
    /**
     * Supplies the pager's pages; it is created during construction and attached in
     * setupViewPager.
     */
    final FirstRunPagerAdapter pagerAdapter = new FirstRunPagerAdapter(getSupportFragmentManager(), this);

    ActivityFirstRunBinding binding;

    boolean shouldRequestPermission = true;

    /**
     * All three launchers are registered in field initializers, which run before the activity is
     * started, as registerForActivityResult requires; registering from a click handler instead
     * would throw.
     */
    private ActivityResultLauncher<String> backgroundLocationLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onBackgroundLocationResult
    );

    private final ActivityResultLauncher<String[]> locationPermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onLocationPermissionsResult);

    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onNotificationPermissionResult);

    /**
     * Finishing after starting MainActivity means Back from the main screen does not return to
     * onboarding.
     */
    private void openMainActivity()
    {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();

    }

    /**
     * Result of the background-location request launched from page 3. A grant advances to page 4,
     * while a denial leaves the pager where it is.
     */
    private void onBackgroundLocationResult(Boolean isGranted) {
        SharedPreferences prefs = PreferenceProvider.getSharedPreferences(this);
        // The flag is read before it may be written below, so on the very first denial it is still
        // false and the explanation dialog cannot appear yet.
        boolean userSeenPermissionSystemDialog = prefs.getBoolean("permission_dialog_allowed", false);

        if(!isGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q or later a denial shows the explanation dialog only if a dynamic location
                // exists with notifications on, the flag says the system dialog was seen, and no
                // fragment with that tag is already showing. The tag check keeps repeated denials
                // from stacking dialogs.
                if(BuienalarmDatabase.getInstance(this).getDynamicLocation() != null &&
                        BuienalarmDatabase.getInstance(this).getDynamicLocation().getAreNotificationsEnabled() &&
                        userSeenPermissionSystemDialog &&
                        getSupportFragmentManager().findFragmentByTag("PermissionDialogFragment") == null) {
                    DialogFragment dialogFragment = new LocationPermissionDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), "PermissionDialogFragment");
                }

                // shouldShowRequestPermissionRationale becomes true after the user has denied the
                // request once. The value is written only while the flag is still false, so once
                // it is true it stays true.
                if(!userSeenPermissionSystemDialog) {
                    boolean userReceivedSystemDialog = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    prefs.edit().putBoolean("permission_dialog_allowed", userReceivedSystemDialog).apply();
                }
            }
        }
        else {
            // This is a relative step that assumes the pager is still on page 3: 3 + 1 = 4, the
            // notification page.
            binding.container.setCurrentItem(binding.container.getCurrentItem() + 1);
        }
    }

    /**
     * Result of the fine/coarse request from page 2; either permission counts as a grant.
     */
    private void onLocationPermissionsResult(Map<String, Boolean> result) {
        Boolean fineLocationGranted;
        try {
            // A key missing from the map gives null, and the null checks in the condition below
            // treat null as not granted.
            fineLocationGranted = result.get(ACCESS_FINE_LOCATION);
        } catch (NullPointerException e) {
            fineLocationGranted = false;
        }

        Boolean coarseLocationGranted;
        try {
            coarseLocationGranted = result.get(ACCESS_COARSE_LOCATION);
        } catch (NullPointerException e) {
            coarseLocationGranted = false;
        }

        if(fineLocationGranted != null && fineLocationGranted || coarseLocationGranted != null && coarseLocationGranted) {
            BuienalarmDatabase database = BuienalarmDatabase.getInstance(this);
            // The dynamic location is created only when none exists; an existing one is kept.
            if(database.getDynamicLocation() == null) {
                database.createDynamicLocation(this);
            }

            // From page 2, Q or later goes to 2 + 1 = 3, the background-location page. Earlier
            // versions have no separate background permission, so they go to 2 + 2 = 4, the
            // notification page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding.container.setCurrentItem(binding.container.getCurrentItem() + 1);
            }
            else {
                binding.container.setCurrentItem(binding.container.getCurrentItem() + 2);
            }

        } else {
            // A denial also lands on page 4, passing over the background page, which is only
            // requested after foreground access.
            binding.container.setCurrentItem(binding.container.getCurrentItem() + 2);
        }
    }

    private void onNotificationPermissionResult(Boolean isGranted) {
        AppLog.debug(isGranted ? "notification permission granted" : "notification permission denied");

        // The pager goes to consent page 5 whether or not the permission was granted; the result
        // is only logged.
        binding.container.setCurrentItem(5);
    }

    private void setupViewPager() {
        binding.container.setAdapter(pagerAdapter);

        // The state for page 0 is set here and in onCreate, not by the listener.
        binding.buttonNegative.setVisibility(View.INVISIBLE);

        binding.container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case resets button text, visibility and click handler, replacing what the
                // previous page set. Inside the listener, this:: refers to the anonymous listener,
                // whose private methods are the handlers.
                switch (position) {
                    case 0: binding.buttonNegative.setVisibility(View.INVISIBLE);
                        binding.buttonPositive.setText(R.string.firstrun_next);
                        binding.buttonPositive.setOnClickListener(this::goToPageOne);
                        break;
                    case 1: binding.buttonNegative.setVisibility(View.INVISIBLE);
                        binding.buttonPositive.setText(R.string.firstrun_next);
                        binding.buttonPositive.setOnClickListener(this::goToPageTwo);
                        break;
                    case 2: binding.buttonNegative.setVisibility(View.VISIBLE);
                        binding.buttonPositive.setText(getString(R.string.use_my_location));
                        binding.buttonNegative.setText(getString(R.string.skip));
                        // Skip jumps straight to page 5, passing over the background-location and
                        // notification pages.
                        binding.buttonNegative.setOnClickListener(this::skipLocation);
                        binding.buttonPositive.setOnClickListener(this::requestLocationPermissions);
                        break;
                    case 3: binding.buttonNegative.setVisibility(View.VISIBLE);
                        binding.buttonPositive.setText(getString(R.string.use_my_background_location));
                        binding.buttonNegative.setText(getString(R.string.dont_send_notifications_for_my_location));
                        // This negative choice keeps location but turns notifications off for the
                        // dynamic location.
                        binding.buttonNegative.setOnClickListener(this::disableNotifications);
                        binding.buttonPositive.setOnClickListener(this::requestBackgroundLocation);
                        break;
                    case 4: binding.buttonNegative.setVisibility(View.VISIBLE);
                        binding.buttonPositive.setText(getString(R.string.firstrun_button_title_notification_permission));
                        binding.buttonNegative.setText(getString(R.string.skip));
                        binding.buttonNegative.setOnClickListener(this::skipNotificationPermission);
                        // Below TIRAMISU there is no runtime notification permission, so the
                        // positive button just moves on, like skip.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            binding.buttonPositive.setOnClickListener(this::requestNotificationPermission);
                        } else {
                            binding.buttonPositive.setOnClickListener(this::skipNotificationPermission);
                        }
                        break;
                    case 5: binding.buttonPositive.setText(getString(R.string.firstrun_cookies));
                        binding.buttonNegative.setVisibility(View.INVISIBLE);
                        // The consent button is disabled on tap, and onResume later advances to
                        // page 6.
                        binding.buttonPositive.setOnClickListener(this::acceptPrivacyConsent);
                        break;
                    case 6: binding.buttonPositive.setText(getString(R.string.firstrun_ready));
                        binding.buttonNegative.setVisibility(View.INVISIBLE);
                        binding.buttonPositive.setOnClickListener(this::finishOnboarding);
                        break;
                }
            }

            private void goToPageOne(View v) {
                binding.container.setCurrentItem(1);
            }

            private void goToPageTwo(View v) {
                binding.container.setCurrentItem(2);
            }

            private void disableNotifications(View v) {
                binding.container.setCurrentItem(5);

                BuienalarmDatabase db = BuienalarmDatabase.getInstance(FirstRunActivity.this);
                Location location = db.getDynamicLocation();
                // A dynamic location is created when absent, because page 3 can be reached from
                // requestLocationPermissions without the result callback ever creating one.
                if(location == null) {
                    location = db.createDynamicLocation(FirstRunActivity.this);
                }
                location.setAreNotificationsEnabled(false);
                location.save();
            }

            private void skipLocation(View v) {
                binding.container.setCurrentItem(5);
            }

            private void skipNotificationPermission(View v) {
                binding.container.setCurrentItem(5);
            }

            private void finishOnboarding(View v) {
                openMainActivity();
            }

            // When either permission is already held, the system request is skipped and the pager
            // goes to the page a grant would reach: 3 on Q or later, otherwise 4. Unlike
            // onLocationPermissionsResult, this path does not create the dynamic location.
            private void requestLocationPermissions(View v) {
                int fineLocation = ContextCompat.checkSelfPermission(FirstRunActivity.this, ACCESS_FINE_LOCATION);
                int coarseLocation = ContextCompat.checkSelfPermission(FirstRunActivity.this, ACCESS_COARSE_LOCATION);
                boolean isEitherLocationGranted = fineLocation == PackageManager.PERMISSION_GRANTED || coarseLocation == PackageManager.PERMISSION_GRANTED;

                if (!isEitherLocationGranted) {
                    locationPermissionsLauncher.launch(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION});
                }
                else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        binding.container.setCurrentItem(3);
                    }
                    else {
                        binding.container.setCurrentItem(4);
                    }
                }
            }

            // If the permission is already granted, the pager goes straight to page 5, the same
            // target the result callback uses.
            private void requestNotificationPermission(View v) {
                int granted = ContextCompat.checkSelfPermission(FirstRunActivity.this, Manifest.permission.POST_NOTIFICATIONS);

                if(granted != PackageManager.PERMISSION_GRANTED) {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
                else {
                    binding.container.setCurrentItem(5);
                }
            }

            // If the permission is granted, TIRAMISU or later goes to page 4 for the notification
            // request, and older versions go to page 5. If it is not granted, the request launches
            // only on Q or later; below Q the click changes nothing.
            private void requestBackgroundLocation(View v)
            {
                int permissionCheck = ContextCompat.checkSelfPermission(FirstRunActivity.this,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        binding.container.setCurrentItem(4);
                    }
                    else {
                        binding.container.setCurrentItem(5);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }
                }
            }

            private void acceptPrivacyConsent(View v) {
                ConsentHelper.getSharedInstance().initializePrivacyConsent(FirstRunActivity.this, true);
                // The button stays disabled until onResume enables it again, so repeat taps do
                // nothing in between.
                binding.buttonPositive.setEnabled(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or it will not apply to
        // the inflated layout.
        setTheme(R.style.AppTheme_FirstRun_NoActionBar);

        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_first_run);

        setSupportActionBar(binding.toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.ic_logo_without_bg);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setTitle(R.string.app_name);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        setupViewPager();

        // Only page 0 uses this generic next handler; the first onPageSelected call replaces it
        // with a handler for that page.
        binding.buttonPositive.setOnClickListener(this::onNextClicked);

        AnalyticsHelper.getInstance(mFirebaseAnalytics).trackScreenView("first_run", FirstRunActivity.class);
    }

    /**
     * Older requestPermissions callback. For request code 0 the pager advances one page whether
     * the permission was granted or not, and other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    binding.container.setCurrentItem(binding.container.getCurrentItem() + 1);
                } else {
                    // Next is okay
                    binding.container.setCurrentItem(binding.container.getCurrentItem() + 1);
                }
                break;
            }
        }
    }

    /**
     * Runs on every resume, including the return from the consent flow started on page 5.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (ConsentHelper.getSharedInstance().hasUserSeenTCFSettingsScreen) {
            if(binding.container.getCurrentItem() == 5){
                // scrolling to page 6 here since the user has seen the TCF settings screen.
                // scroll to 6 automatically triggers OnPageChangeListener, so it will activate the UI components for page 6.
                binding.container.setCurrentItem(6);
            }
        }

        // Undoes the disable from acceptPrivacyConsent; on a first resume the button is already
        // enabled.
        binding.buttonPositive.setEnabled(true);
    }

    /**
     * Steps forward from the current page, e.g. from 0 to 1.
     */
    private void onNextClicked(View v) {
        binding.container.setCurrentItem(binding.container.getCurrentItem() + 1);
    }

    public void setShouldRequestPermission(boolean shouldRequest) { shouldRequestPermission = shouldRequest; }
}
