/*
 * Returns a new Date holding the current moment on each call.
 */
package time

import java.util.Date

object TimeUtils {
    fun currentDate(): Date = Date()
}
