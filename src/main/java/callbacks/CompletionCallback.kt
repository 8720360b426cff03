/*
 * Single-method callback reporting whether an operation succeeded, with an error when there is
 * one.
 */
package callbacks

import com.selmemex.mobilesdk.Error

fun interface CompletionCallback {
    fun onComplete(success: Boolean, error: Error?)
}
