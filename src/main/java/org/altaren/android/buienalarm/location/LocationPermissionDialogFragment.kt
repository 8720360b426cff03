/*
 * Shows a dialog asking for background location access with two or three choices. Ignore stores a
 * flag in default shared preferences. Allow opens this app's system details screen. The neutral
 * button, which turns off notifications for the dynamic location, is added only when those
 * notifications are on and the ignore flag is already set, so it appears only after the user has
 * dismissed the request once.
 */
package org.altaren.android.buienalarm.location

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import org.altaren.android.buienalarm.R
import org.altaren.android.buienalarm.model.BuienalarmDatabase

class LocationPermissionDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "PermissionDialogFragment"
        /**
         * Written by the Ignore button and read when the dialog is built; it defaults to false
         * when absent.
         */
        const val PERMISSION_IGNORED_PREFERENCES_KEY = "permission_ignored"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_permissions_required_title)
            .setMessage(R.string.dialog_permissions_required_background_location)
            .setNegativeButton(R.string.ignore) { _, _ ->
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .edit()
                    .putBoolean(PERMISSION_IGNORED_PREFERENCES_KEY, true)
                    .apply()
            }
            .setPositiveButton(R.string.allow) { _, _ ->
                val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:${requireActivity().packageName}")
                    ).apply {
                        addCategory(Intent.CATEGORY_DEFAULT)
                        // The settings screen is started in its own task rather than on top of
                        // this activity's back stack.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                startActivity(intent)
            }
            .apply {
                // Loaded once when the dialog is built. The neutral button changes and saves this
                // same object.
                val dynamicLocation = BuienalarmDatabase.getInstance(requireContext()).dynamicLocation
                if (dynamicLocation.areNotificationsEnabled &&
                    PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getBoolean(PERMISSION_IGNORED_PREFERENCES_KEY, false)) {
                    setNeutralButton(R.string.disable_notifications) { _, _ ->
                        dynamicLocation.areNotificationsEnabled = false
                        dynamicLocation.save()
                    }
                }
            }
            .create()
}
