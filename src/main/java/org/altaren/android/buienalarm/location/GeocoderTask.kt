package org.altaren.android.buienalarm.location

import android.location.Geocoder
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.altaren.android.buienalarm.BuienalarmApplication
import java.io.IOException
import java.util.concurrent.Executors

/**
 * As a Continuation it can follow a Location task, geocoding its result in then.
 */
open class GeocoderTask : Continuation<Location, LocationHolder> {

    fun execute(latlng: LatLng): Task<LocationHolder> {
        val taskCompletionSource = TaskCompletionSource<LocationHolder>()
        // The lookup runs on the geocoding thread, after execute has already returned the task.
        executor.execute { geocodeAndComplete(latlng, taskCompletionSource) }
        return taskCompletionSource.task
    }

    private fun geocodeAndComplete(latlng: LatLng, taskCompletionSource: TaskCompletionSource<LocationHolder>) {
        try {
            taskCompletionSource.setResult(performGeocoding(latlng))
        } catch (e: Exception) {
            // IOException and RuntimeException fail the task. Any other exception is rethrown on
            // the lookup thread, and the task stays incomplete.
            if (e is IOException || e is RuntimeException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                taskCompletionSource.setException(e)
            } else {
                throw e
            }
        }
    }

    fun performGeocoding(latlng: LatLng): LocationHolder {
        val applicationContext = BuienalarmApplication.getContext()
        val geocoder = Geocoder(applicationContext)

        val addresses = geocoder.getFromLocation(
            latlng.latitude,
            latlng.longitude,
            1
        )
        // An empty list throws. A null list gives a holder with a null address.
        if (addresses != null && addresses.isEmpty())
            throw RuntimeException("No results")
        val addr = if (addresses != null) addresses[0] else null
        return LocationHolder(latlng.latitude, latlng.longitude, addr)
    }

    @Throws(Exception::class)
    override fun then(task: Task<Location>): LocationHolder {
        // task.result is read outside the try, so a failed location task propagates. A request
        // without a fix falls back to the last known location, as LocationManager.getLocation does.
        val location = task.result
            ?: Tasks.await(LocationManager.getInstance().getFusedClient(BuienalarmApplication.getContext()).lastLocation)
            ?: throw IllegalStateException("No location available")
        val latlng = LatLng(location.latitude, location.longitude)
        try {
            return performGeocoding(latlng)
        } catch (e: Exception) {
            // Unlike execute, a failed lookup here still yields the coordinates.
            if (e is IOException || e is RuntimeException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                // Pass back the location in any case.
                return LocationHolder(location.latitude, location.longitude, null)
            } else {
                throw e
            }
        }
    }

    companion object {
        /** The one background thread that every Geocoder lookup runs on. */
        val executor = Executors.newSingleThreadExecutor()
    }
}
