package org.altaren.android.buienalarm.location

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import s6.c_2
import s6.l_2

/**
 * Task to store a dynamic location, posted to the main thread.
 */
class StoreDynamicLocationTask : c_2<Location, Location> {

    /**
     * The returned task completes only after the main looper runs the posted store.
     */
    fun execute(location: Location): Task<org.altaren.android.buienalarm.model.Location> {
        val taskCompletionSource = l_2<org.altaren.android.buienalarm.model.Location>()

        Handler(Looper.getMainLooper()).post { storeLocationInBackground(location, taskCompletionSource) }

        return taskCompletionSource.a()
    }

    private fun storeLocationInBackground(l: Location, taskCompletionSource: l_2<org.altaren.android.buienalarm.model.Location>) {
        try {
            // A null address keeps the existing address fields, so only the coordinates change.
            taskCompletionSource.c(storeDynamicLocation(LocationHolder(l.latitude, l.longitude, null)))

        } catch (e: IOException) {
            // Only IOException fails the task here.
            taskCompletionSource.b(e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Stores on the calling thread and passes the input location through unchanged.
     */
    override fun then(task: Task<Location>): Location {
        val l = task.m()
        storeDynamicLocation(LocationHolder(l.latitude, l.longitude, null))

        return l
    }
}
