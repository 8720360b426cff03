/*
 * Stores a LocationHolder, address included, as the dynamic location. execute posts the work to
 * the looper of the calling thread, so it must be called from a thread that has one, and completes
 * its task with the stored model location. then stores synchronously and passes the holder on, so
 * later listeners can read its address.
 */
package org.altaren.android.buienalarm.location

import android.os.Handler
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.altaren.android.buienalarm.model.Location

/**
 * Task to store a dynamic location, with address, posted to the current thread's looper.
 */
class StoreDynamicLocationWithAddressTask : Continuation<LocationHolder, LocationHolder> {
    fun execute(lh: LocationHolder): Task<Location> {
        val taskCompletionSource = TaskCompletionSource<Location>()

        Handler().post { storeLocationWithAddressInBackground(lh, taskCompletionSource) }

        return taskCompletionSource.task
    }

    private fun storeLocationWithAddressInBackground(lh: LocationHolder, taskCompletionSource: TaskCompletionSource<Location>) {
        taskCompletionSource.setResult(storeDynamicLocation(lh))
    }

    override fun then(task: Task<LocationHolder>): LocationHolder {
        val lh = task.result
        storeDynamicLocation(lh)

        return lh
    }
}
