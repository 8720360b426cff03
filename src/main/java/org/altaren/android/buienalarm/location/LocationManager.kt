/*
 * Provides one shared object that reads the device location through the fused location provider
 * and registers background location updates delivered by broadcast. The two one-shot reads wrap
 * Play services Tasks in RxJava Singles, and both check permission before asking for a
 * high-accuracy fix. getLocation passes the fix through StoreDynamicLocationTask and falls back to
 * the last known location when the fix is null or fails. getLocationWithAddress chains
 * GeocoderTask and StoreDynamicLocationWithAddressTask and has no fallback. Start and stop of
 * monitoring share the same lazily built request and PendingIntent, so stopping removes what
 * starting registered.
 */
package org.altaren.android.buienalarm.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.concurrent.TimeUnit
import org.altaren.android.buienalarm.BuienalarmApplication

class LocationManager private constructor() {

    /**
     * Built on first use and shared by the settings check and the update registration. It asks for
     * balanced power, updates every 15 minutes (900,000 ms), accepts them as often as every 5
     * minutes (300,000 ms), and only after a move of at least 500 m.
     */
    private val locationRequest: LocationRequest by lazy {
        LocationRequest.create().apply {
            setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            setSmallestDisplacement(SMALLEST_DISPLACEMENT)
            setFastestInterval(TimeUnit.MINUTES.toMillis(FASTEST_UPDATE_INTERVAL_MINUTES))
            setInterval(TimeUnit.MINUTES.toMillis(UPDATE_INTERVAL_MINUTES))
        }
    }

    /**
     * Request code 0 and a fixed action mean each call resolves to the same broadcast, and
     * FLAG_UPDATE_CURRENT keeps a single PendingIntent that is updated in place.
     */
    private val updatePendingIntent: PendingIntent by lazy {
        val context = BuienalarmApplication.getContext()
        val intent = Intent(context, LocationUpdatesBroadcastReceiver::class.java).apply {
            action = LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES
        }

        // From Android 12 a mutability flag is required, and FLAG_MUTABLE lets the fused provider
        // add the location results to the intent it delivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * The client is created on the first call with whatever context arrives, and later calls
     * ignore their argument.
     */
    internal fun getFusedClient(context: Context): FusedLocationProviderClient {
        if (!this::fusedLocationClient.isInitialized) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        }
        return fusedLocationClient
    }

    /**
     * Either grant is enough, so this returns true even when only approximate location is allowed.
     */
    fun checkPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Emits exactly one Location or one error. A null fix leads to a lastLocation query, a failed
     * fix goes to fallbackToLastLocation, and a null last location becomes an
     * IllegalStateException.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(context: Context): Single<Location> = Single.create<Location> { emitter ->
        if (checkPermission(context)) {
            val cts = CancellationTokenSource()
            getFusedClient(context)
                .getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cts.token)
                .continueWith(StoreDynamicLocationTask())
                .addOnSuccessListener { location ->
                    if (location != null) emitter.onSuccess(location)
                    else
                        getFusedClient(context)
                            .lastLocation
                            .addOnSuccessListener { lastLocation ->
                                if (lastLocation != null) emitter.onSuccess(lastLocation)
                                else emitter.onError(IllegalStateException("No location available"))
                            }
                            .addOnFailureListener { exception ->
                                emitter.onError(exception)
                            }
                }
                .addOnFailureListener { exception ->
                    fallbackToLastLocation(context, emitter, exception)
                }
        } else {
            // The message names fine location even though coarse location alone would have passed
            // the check.
            emitter.onError(InsufficientPermissionException("Missing permission: ${Manifest.permission.ACCESS_FINE_LOCATION}"))
        }
    }

    /**
     * Success carries the geocoded, stored holder. Any failure in the three chained steps goes out
     * through emitAddressError unchanged.
     */
    @SuppressLint("MissingPermission")
    fun getLocationWithAddress(context: Context): Single<LocationHolder> = Single.create<LocationHolder> { emitter ->
        if (checkPermission(context)) {
            val cts = CancellationTokenSource()
            getFusedClient(context)
                .getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cts.token)
                .continueWith(GeocoderTask.executor, GeocoderTask())
                .continueWith(StoreDynamicLocationWithAddressTask())
                .addOnSuccessListener { locationHolderWithAddress ->
                    emitter.onSuccess(locationHolderWithAddress)
                }
                .addOnFailureListener { exception ->
                    emitAddressError(emitter, exception)
                }
        } else {
            emitter.onError(InsufficientPermissionException("Missing permission: ${Manifest.permission.ACCESS_FINE_LOCATION}"))
        }
    }

    /**
     * Without an activity the device-settings check is skipped and updates are requested directly.
     */
    fun startMonitoringLocationChanges() {
        startMonitoringLocationChanges(null)
    }

    fun stopMonitoringLocationChanges(context: Context) {
        getFusedClient(context).removeLocationUpdates(updatePendingIntent)
    }

    /**
     * With an activity, the device settings must satisfy locationRequest before updates are
     * requested. Permission is checked again in the success listener because it may change while
     * the settings check runs.
     */
    @SuppressLint("MissingPermission")
    fun startMonitoringLocationChanges(activity: Activity?) {
        val context = BuienalarmApplication.getContext()

        if (!checkPermission(context)) {
            return
        }

        val applicationContext = BuienalarmApplication.getContext()

        if (activity != null) {
            val settingsRequest = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build()

            LocationServices.getSettingsClient(activity)
                .checkLocationSettings(settingsRequest)
                .addOnSuccessListener { _ ->
                    if (checkPermission(BuienalarmApplication.getContext())) {
                        getFusedClient(applicationContext)
                            .requestLocationUpdates(locationRequest, updatePendingIntent)
                    } else {
                        throw InsufficientPermissionException("Missing permission: ${Manifest.permission.ACCESS_FINE_LOCATION}")
                    }
                }
                .addOnFailureListener { exception ->
                    handleSettingsFailure(activity, exception)
                }
        } else {
            // No settings check here, so updates are registered even if device location settings
            // do not match the request.
            getFusedClient(applicationContext)
                .requestLocationUpdates(locationRequest, updatePendingIntent)
        }
    }

    /**
     * Used only after the current-location request fails. That first exception is not emitted; the
     * caller gets the last location, an IllegalStateException, or the last-location failure.
     */
    private fun fallbackToLastLocation(context: Context, emitter: SingleEmitter<Location>, exception: Exception) {
        getFusedClient(context).lastLocation
            .addOnSuccessListener { location ->
                if (location != null) emitter.onSuccess(location)
                else emitter.onError(IllegalStateException("No location available"))
            }
            .addOnFailureListener { fallbackException -> emitError(emitter, fallbackException) }
    }

    /**
     * Both emits and records in Crashlytics, unlike emitAddressError, which only emits.
     */
    private fun emitError(emitter: SingleEmitter<*>, exception: Exception) {
        emitter.onError(exception)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    private fun emitAddressError(emitter: SingleEmitter<*>, exception: Exception) {
        emitter.onError(exception)
    }

    /**
     * Every settings failure is recorded. Only resolvable ones start the system dialog, with
     * request code 0, and its result returns to the activity.
     */
    private fun handleSettingsFailure(activity: Activity, exception: Exception) {
        FirebaseCrashlytics.getInstance().recordException(exception)
        if (exception is ResolvableApiException) {
            try {
                exception.startResolutionForResult(activity, 0)
            } catch (sendEx: IntentSender.SendIntentException) {
                // The resolution dialog could not be shown; nothing else to do.
            }
        }
    }


    companion object {
            const val UPDATE_INTERVAL_MINUTES = 15L
            const val FASTEST_UPDATE_INTERVAL_MINUTES = 5L
            const val SMALLEST_DISPLACEMENT = 500.0f

            /**
             * Volatile makes the assignment visible to other threads. The second null check inside
             * synchronized stops two racing callers from each creating an instance.
             */
            @Volatile
            private var instance: LocationManager? = null

            @JvmStatic
            fun getInstance(): LocationManager {
                return instance ?: synchronized(this) {
                    instance
                            ?: LocationManager().also { instance = it }
                }
            }
        }
}
