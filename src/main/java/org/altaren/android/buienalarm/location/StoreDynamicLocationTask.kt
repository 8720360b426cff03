/*
 * Saves a device location as the dynamic location without address data, in one of two ways.
 * execute posts the work to the main thread and completes its returned task with the stored model
 * location. then works as a Task continuation: it stores synchronously and passes the incoming
 * location on unchanged.
 */
package org.altaren.android.buienalarm.location

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException

/**
 * Task to store a dynamic location, posted to the main thread.
 */
class StoreDynamicLocationTask : Continuation<Location, Location> {

    fun execute(location: Location): Task<org.altaren.android.buienalarm.model.Location> {
        val taskCompletionSource = TaskCompletionSource<org.altaren.android.buienalarm.model.Location>()

        Handler(Looper.getMainLooper()).post { storeLocationOnMainThread(location, taskCompletionSource) }

        return taskCompletionSource.task
    }

    private fun storeLocationOnMainThread(l: Location, taskCompletionSource: TaskCompletionSource<org.altaren.android.buienalarm.model.Location>) {
        try {
            // With a null address only the coordinates are overwritten; the previously stored
            // city, country and title stay.
            taskCompletionSource.setResult(storeDynamicLocation(LocationHolder(l.latitude, l.longitude, null)))

        } catch (e: IOException) {
            // The returned task fails with the IOException, and the exception is also reported to
            // Crashlytics.
            taskCompletionSource.setException(e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun then(task: Task<Location>): Location {
        // result throws if the preceding task failed, which makes the continued task fail too.
        val l = task.result
        storeDynamicLocation(LocationHolder(l.latitude, l.longitude, null))

        return l
    }
}
