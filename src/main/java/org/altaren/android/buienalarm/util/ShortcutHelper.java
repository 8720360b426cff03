/*
 * Maintains launcher app shortcuts for saved locations on API 25 and up, and does nothing on older
 * versions. updateShortcuts rebuilds the whole dynamic shortcut list from the database, and
 * disableShortcut disables one shortcut by id. Shortcut ids are location ids converted to strings,
 * the form disableShortcut must receive to match one.
 */
package org.altaren.android.buienalarm.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.MainActivity;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.DynamicLocation;
import org.altaren.android.buienalarm.model.Location;

public class ShortcutHelper {
    /**
     * A disabled shortcut shows the disabled message set in updateShortcuts when the user taps it.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void disableShortcut(final Context context, final String id) {
        // The runtime check is required because the annotation alone does not stop calls on older
        // devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return;

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        shortcutManager.disableShortcuts(Collections.singletonList(id));
    }

    /**
     * Replaces every dynamic shortcut on each call, so locations removed from the database drop
     * out.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void updateShortcuts(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return;

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        BuienalarmDatabase db = BuienalarmDatabase.getInstance(context);
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        // The fake dynamic location is excluded by the query; a real DynamicLocation still gets
        // the current-location icon and label.
        for (Location l : db.getAllLocationsWithoutFakeDynamicLocation()) {
            // At most four shortcuts are built; later locations in the query order are skipped.
            if (shortcuts.size() >= 4)
                break;
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, String.valueOf(l.getId()))
                    .setDisabledMessage(context.getString(R.string.shortcut_is_disabled));
            if (l instanceof DynamicLocation) {
                builder.setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_dynamic_location));
                // The highest rank puts the current-location shortcut after the static locations,
                // which are ranked by id.
                builder.setRank(Integer.MAX_VALUE);
                builder.setShortLabel(context.getString(R.string.current_location));
            } else {
                builder.setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_static_location));
                // intValue truncates ids above the int range.
                builder.setRank(l.getId().intValue());
                builder.setShortLabel(context.getString(R.string.location));
                // The generic location label stays unless the title is non-null and non-empty.
                if (l.getTitle() != null && !l.getTitle().isEmpty())
                    builder.setShortLabel(l.getTitle());
            }
            Intent intent = new Intent(context, MainActivity.class);
            // MainActivity receives the location id as a long extra under location_id.
            intent.putExtra("location_id", l.getId());
            intent.setAction(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_CLEAR_TASK is set on its own, without FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            builder.setIntent(intent);

            shortcuts.add(builder.build());
        }
        // Passing an empty list clears all dynamic shortcuts.
        shortcutManager.setDynamicShortcuts(shortcuts);
    }
}
