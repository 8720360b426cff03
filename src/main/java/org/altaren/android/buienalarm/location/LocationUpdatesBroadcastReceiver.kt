/*
 * Saves the newest location from an intent of batched updates as the dynamic location. When the
 * app is visible, the coordinates go through GeocoderTask and then
 * StoreDynamicLocationWithAddressTask, which stores them with their address. Once that chain
 * finishes, the stored dynamic location is read again from the database and posted as a sticky
 * SignificantLocationUpdateEvent. When the app is not visible, StoreDynamicLocationTask stores
 * only the coordinates and no event is posted.
 */
package org.altaren.android.buienalarm.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.altaren.android.buienalarm.event.SignificantLocationUpdateEvent
import org.altaren.android.buienalarm.model.BuienalarmDatabase
import org.altaren.android.buienalarm.util.LifecycleHandler
import timber.log.Timber

/**
 * Receives location updates and stores them as the dynamic location.
 */
class LocationUpdatesBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Intents with any other action are ignored entirely.
        if (ACTION_PROCESS_UPDATES == intent.action) {
            val availability = LocationAvailability.extractLocationAvailability(intent)
            // Comparing with false skips the log in two cases: when the intent carries no
            // availability (null) and when location is available.
            if (availability?.isLocationAvailable == false) {
                Timber.d("Location services are no longer available!")
            }

            val result = LocationResult.extractResult(intent)
            // Only the newest location of the batch is used; a missing result also gives null, and
            // then nothing is stored.
            val location: Location? = result?.lastLocation

            if (location != null) {
                Timber.d("LocationManager: Dynamic location updated internally to (%f, %f)", location.latitude, location.longitude)

                if (LifecycleHandler.isApplicationVisible()) {
                    // continueWith runs StoreDynamicLocationWithAddressTask.then on the geocoder
                    // result. If the geocoder task failed, reading its result there throws, so the
                    // chained task fails and the failure listener reports it.
                    GeocoderTask()
                            .execute(LatLng(location.latitude, location.longitude))
                            .continueWith(StoreDynamicLocationWithAddressTask())
                            .addOnSuccessListener { locationHolder ->
                                Timber.d("LocationManager: " + locationHolder.address)
                            }
                            .addOnFailureListener { exception ->
                                Timber.d("LocationManager: failed with exception " + exception.localizedMessage)
                                FirebaseCrashlytics.getInstance().recordException(exception)
                            }
                            .addOnCompleteListener {
                                // Notify listeners of the stored dynamic location once the chain completes
                                runBlocking {
                                    // The complete listener fires after success or failure, so the
                                    // event is posted either way. runBlocking holds the listener's
                                    // thread until the database read and post inside launch are
                                    // done.
                                    launch {
                                        val dynamicLocation = BuienalarmDatabase.getInstance(context).dynamicLocation
                                        // A sticky post keeps the event, so subscribers that
                                        // register later still receive the latest dynamic
                                        // location.
                                        EventBus.getDefault().postSticky(SignificantLocationUpdateEvent(dynamicLocation))
                                    }
                                }
                            }
                } else {
                    Timber.d("LocationManager: not performing geocode")
                    StoreDynamicLocationTask()
                            .execute(location)
                            .addOnSuccessListener { Timber.d("LocationManager: stored new dynamic location") }
                }
            }
        }
    }

    companion object {
        const val ACTION_PROCESS_UPDATES = "com.jaldavia.api.android.locationmanager.action.ACTION_PROCESS_UPDATES"
    }
}
