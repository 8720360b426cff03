/*
 * Builds a JPEG of the current screen and hands it to the system share chooser. shareScreen
 * captures the window's root view into a bitmap. In mode 1 it asks the RadarFragment's map for an
 * asynchronous snapshot and composes inside the callback; in any other mode it composes at once
 * with no map bitmap. composeAndShare crops the capture to the content container and stacks a
 * logo, the optional map and the crop on a primary-colored canvas. It then writes images/image.jpg
 * in the cache directory and shares it through a FileProvider URI with text that includes the
 * location title.
 */
package org.altaren.android.buienalarm.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.BaseActivity;
import org.altaren.android.buienalarm.fragment.RadarFragment;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;

public class ShareHelper {

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the lookup
     * finds no such resource.
     */
    private static int getStatusBarHeight(final Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * googleMapsBitmap is read only when shareMode is 1; other modes pass null. The capture in
     * contentBitmap spans the whole window, including the status bar, so every crop offset adds
     * the status bar height.
     */
    private static void composeAndShare(BaseActivity activity, View content, Bitmap googleMapsBitmap, Bitmap contentBitmap, String title, int shareMode) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        View container = content.findViewById(R.id.container);
        View appBar = content.findViewById(R.id.appbar);

        // Vertical offset of the container inside the window capture. For example, a 63 px status
        // bar and a container at y 0 give 63.
        int headers = getStatusBarHeight(activity) + (int)container.getY();
        Bitmap background;

        // mode 1 combines the map snapshot with the content below it
        if (shareMode == 1) {
            // Skips the status bar, container offset, app bar and the map-covered area, so only
            // the content under the map is kept. For example, headers 63, app bar 147 and map 800
            // high start the crop at y 1010, with height equal to the container height minus 800.
            // createBitmap throws if this rectangle falls outside the capture; the snapshot
            // callback's catch handles that.
            Bitmap cropped = Bitmap.createBitmap(contentBitmap, (int) container.getX(), headers + googleMapsBitmap.getHeight() + appBar.getHeight(), container.getWidth(), container.getHeight() - googleMapsBitmap.getHeight());
            Bitmap logoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo_share);
            // The canvas is as wide as the map and stacks logo, 20 px gap, map and crop. A logo
            // 100 high, map 1080x800 and crop 700 high give 1080x1620. The logo is drawn at (26,
            // 10), the map at y 120 and the crop at y 920.
            background = Bitmap.createBitmap(googleMapsBitmap.getWidth(), googleMapsBitmap.getHeight() + logoBitmap.getHeight() + 20 + cropped.getHeight(), googleMapsBitmap.getConfig());

            Canvas c = new Canvas(background);
            c.drawColor(activity.getResources().getColor(R.color.colorPrimary));
            c.drawBitmap(logoBitmap, 26f, 10f, null);
            c.drawBitmap(googleMapsBitmap, 0, logoBitmap.getHeight() + 20, null);
            c.drawBitmap(cropped, 0, googleMapsBitmap.getHeight() + logoBitmap.getHeight() + 20, null);
        } else {
            // Without a map, the crop is the whole container below the status bar, container
            // offset and app bar.
            Bitmap cropped = Bitmap.createBitmap(contentBitmap, (int) container.getX(), headers + appBar.getHeight(), container.getWidth(), container.getHeight());
            Bitmap logoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo_share);
            // Same layout as above minus the map. The canvas takes the crop's width and config,
            // and the crop is drawn 20 px below the logo's height.
            background = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight() + logoBitmap.getHeight() + 20, cropped.getConfig());

            Canvas c = new Canvas(background);
            c.drawColor(activity.getResources().getColor(R.color.colorPrimary));
            c.drawBitmap(logoBitmap, 26f, 10f, null);
            c.drawBitmap(cropped, 0, logoBitmap.getHeight() + 20, null);
        }

        // The fixed name means each share replaces the previous image.
        try {
            File cachePath = new File(activity.getCacheDir(), "images");
            //noinspection ResultOfMethodCallIgnored
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.jpg"); // overwrites this image every time
            background.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Write failures are rethrown unchecked so that the caller's catch shows the share
            // error toast and records the exception.
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        File imagePath = new File(activity.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.jpg");
        // The authority is the package name plus .fileprovider. FileProvider throws
        // IllegalArgumentException when no provider with that authority covers the file.
        Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", newFile);
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            // The MIME type comes from the provider for this URI.
            shareIntent.setDataAndType(contentUri, activity.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // share_message is formatted with the title, the app name and the share URL, in that
            // order.
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.share_message), title, activity.getString(R.string.app_name), activity.getString(R.string.share_url)));

            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.action_share)));
        }
    }

    /**
     * shareMode 1 includes the radar map snapshot. Any other value shares only the screen content,
     * and radarFragment is then not used.
     */
    public static void shareScreen(final BaseActivity activity, final long locationId, final RadarFragment radarFragment, final int shareMode) {
        // This lookup sits outside the try block, so an exception here reaches the caller instead
        // of the error toast.
        String title = BuienalarmDatabase.getInstance(activity).getLocation(locationId).getTitle();

        try {
            // The root view covers the full window, which is why composeAndShare offsets by the
            // status bar height. The bitmap is created from the drawing cache before the cache is
            // destroyed.
            View content = activity.findViewById(android.R.id.content).getRootView();
            content.setDrawingCacheEnabled(true);
            final Bitmap contentBitmap = Bitmap.createBitmap(content.getDrawingCache());
            content.destroyDrawingCache();

            if (shareMode == 1) {
                // The snapshot arrives later, after this method has returned, so the callback has
                // its own catch. That catch handles Exception but not OutOfMemoryError.
                GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        try {
                            composeAndShare(activity, content, snapshot, contentBitmap, title, shareMode);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            Toast.makeText(activity, R.string.share_error, Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // The outer catch covers only the capture and the snapshot request, not the
                // composition that runs in the callback.
                radarFragment.getMap().snapshot(callback);
            } else {
                // Mode other than 1: composes synchronously on this thread, so its failures,
                // including OutOfMemoryError, land in the outer catch.
                composeAndShare(activity, content, null, contentBitmap, title, shareMode);
            }
        } catch (Exception | OutOfMemoryError ex) {
            // Each failure is printed, reported to Crashlytics and shown to the user as a long
            // toast.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            Toast.makeText(activity, R.string.share_error, Toast.LENGTH_LONG).show();
        }
    }
}
