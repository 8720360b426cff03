/*
 * Checks location permissions and shows a long snackbar; Java callers reach these top-level
 * functions through the class UtilsKt, and each Fragment overload simply forwards the fragment's
 * context to the Context version.
 */
@file:JvmName("UtilsKt")

package org.altaren.android.buienalarm.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/**
 * Either fine or coarse location is enough.
 */
fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

/**
 * requireContext throws IllegalStateException when the fragment is not attached, so call this and
 * the background overload only while it is attached.
 */
fun hasLocationPermission(fragment: Fragment): Boolean = hasLocationPermission(fragment.requireContext())

/**
 * Before Android 10 the foreground permission covers the background too.
 */
fun hasBackgroundLocationPermission(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            /**
             * ACCESS_BACKGROUND_LOCATION exists from Android 10 (Q); on Q and later, fine or
             * coarse permission alone returns false here.
             */
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
        else hasLocationPermission(context)

fun hasBackgroundLocationPermission(fragment: Fragment): Boolean = hasBackgroundLocationPermission(fragment.requireContext())

/**
 * Does nothing without a view.
 */
fun showSnackBar(view: View?, text: String) {
    view?.let { Snackbar.make(it, text, Snackbar.LENGTH_LONG).show() }
}
