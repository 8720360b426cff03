package org.altaren.android.buienalarm

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Lets the network threads answer, running the main looper meanwhile, for up to 5 s. */
internal fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
