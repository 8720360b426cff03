package org.altaren.android.buienalarm.location

import android.os.Handler
import com.google.android.gms.tasks.Task
import org.altaren.android.buienalarm.model.Location
import s6.c_2
import s6.l_2

/**
 * Task to store a dynamic location, with address, posted to the current thread's looper.
 */
class StoreDynamicLocationWithAddressTask : c_2<LocationHolder, LocationHolder> {
    /**
     * Handler() uses the calling thread's looper, so the caller needs one; the task completes when
     * that looper runs the post.
     */
    fun execute(lh: LocationHolder): Task<Location> {
        val taskCompletionSource = l_2<Location>()

        Handler().post { storeLocationWithAddressInBackground(lh, taskCompletionSource) }

        return taskCompletionSource.a()
    }

    private fun storeLocationWithAddressInBackground(lh: LocationHolder, taskCompletionSource: l_2<Location>) {
        taskCompletionSource.c(storeDynamicLocation(lh))
    }

    /**
     * Stores on the calling thread and returns the same holder, keeping its address for later
     * steps.
     */
    override fun then(task: Task<LocationHolder>): LocationHolder {
        val lh = task.m()
        storeDynamicLocation(lh)

        return lh
    }
}
