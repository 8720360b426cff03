package org.altaren.android.buienalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start (README): runs the app in its host, Robolectric, as a device does. It starts the stand-in server,
 * sends the launcher intent to LaunchActivity, follows each activity started, lets the looper run, and leaves a
 * PNG and a line per screen in target/start/. The device has a position fix; the user taps through the
 * first-run pages and allows what is asked, except location in the background, and accepts all on the consent
 * wall; then the launcher intent is sent once more. No test: run it with
 * {@code mvn -q test -Pstart}.
 */
@RunWith(ManifestProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HostGeocoder.class)
public class AppStart {
    private final File out = new File("target/start");
    private PrintWriter screens;
    private int count = 0;
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        String server = StandInServer.start(0);
        out.mkdirs();
        screens = new PrintWriter(new FileWriter(new File(out, "screens.txt")), true);
        screens.println("stand-in server " + server);
        Application app = RuntimeEnvironment.getApplication();
        // The device's position: a fix in Utrecht from both providers.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(52.0907);
            fix.setLongitude(5.1214);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).simulateLocation(fix);
        }
        // Its geocoder's answer for that place.
        Address address = new Address(Locale.getDefault());
        address.setLocality("Utrecht");
        address.setAdminArea("Utrecht");
        address.setCountryCode("NL");
        address.setCountryName("Netherlands");
        address.setLatitude(52.0907);
        address.setLongitude(5.1214);
        HostGeocoder.addresses = Collections.singletonList(address);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, app.getPackageName() + ".activity.LaunchActivity");
        follow(launcher);
        screens.println("launcher intent again");
        follow(launcher);
        screens.close();
    }

    /**
     * Runs the activity the intent names as the device does, and each activity it starts, returning to it when
     * that one is done. An activity of a library (the consent wall) is left with back once its screen is saved.
     */
    private void follow(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        Intent next = waitForStart(activity, 15_000);
        for (int step = 0; step < 20; step++) {
            if (next == null) {
                if (activity.isFinishing() || !tap(activity)) {
                    break;
                }
                next = waitForStart(activity, 3_000);
                continue;
            }
            if (next.getComponent() == null) {
                screens.println("sent " + next + ", outside the app");
                next = null;
                continue;
            }
            controller.pause().stop();
            follow(next);
            if (activity.isFinishing()) {
                break;
            }
            controller.restart().resume();
            next = waitForStart(activity, 3_000);
        }
        if (!activity.isFinishing() && !type.getName().startsWith(AppStart.class.getPackage().getName())) {
            activity.onBackPressed();
            activity.finish();
            controller.pause().stop().destroy();
            screens.println(type.getSimpleName() + " left with back");
        }
    }

    /** Lets the looper and the background work run until the activity starts another one or the time is up. */
    private Intent waitForStart(Activity activity, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(activity).getNextStartedActivity();
        }
        save(activity, activity.isFinishing() ? "finished" : "shown");
        return next;
    }

    /**
     * The user's part: on the first-run pages one tap on the page's button (skip where offered); on the main
     * screen each tab in turn. Returns false when there is nothing more to do.
     */
    private boolean tap(Activity activity) throws Exception {
        ViewPager pager = activity.findViewById(id(activity, "container"));
        Button positive = activity.findViewById(id(activity, "button_positive"));
        Button negative = activity.findViewById(id(activity, "button_negative"));
        View acceptAll = activity.findViewById(id(activity, "pmSecondTv"));
        if (acceptAll != null) {
            // The consent wall: the user accepts all and confirms.
            screens.println("tap \"" + ((TextView) acceptAll).getText() + "\" on the consent wall");
            acceptAll.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(id(activity, "pmDialogPositiveTv")).performClick();
            return true;
        }
        if (pager == null || pager.getAdapter() == null) {
            return false;
        }
        if (positive == null) {
            while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                screens.println("tab " + pager.getAdapter().getPageTitle(pager.getCurrentItem() + 1));
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                waitForStart(activity, 5_000);
            }
            return false;
        }
        // Everything is allowed, except location in the background (page 3).
        Button button = pager.getCurrentItem() == 3 ? negative : positive;
        screens.println("tap \"" + button.getText() + "\" on page " + pager.getCurrentItem());
        button.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            screens.println("allow " + String.join(", ", request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        return true;
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private void save(Activity activity, String state) throws Exception {
        String name = String.format("%02d-%s", ++count, activity.getClass().getSimpleName());
        write(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String line = name + " " + state + ", title \"" + activity.getTitle() + "\"";
        TextView location = activity.findViewById(id(activity, "location_title"));
        if (location != null) {
            line += ", location \"" + location.getText() + "\"";
        }
        if (dialog != null && dialog.isShowing() && owner(dialog.getContext()) == activity) {
            write(dialog.getWindow().getDecorView(), name + "-dialog");
            line += ", dialog shown";
        }
        screens.println(line);
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private void write(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
