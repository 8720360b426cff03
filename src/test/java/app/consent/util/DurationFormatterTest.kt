/*
 * Checks English duration text, where only the two largest non-zero units are kept and smaller
 * ones dropped.
 */
package app.consent.util

import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Locale

@RunWith(ManifestProvidersTestRunner::class)
class DurationFormatterTest {
    private val formatter = DurationFormatter(Locale.ENGLISH)

    @Test
    fun keepsTheTwoLargestNonZeroUnits() {
        // 90061 s is 1 day, 1 hour, 1 minute and 1 second; only the day and hour remain.
        assertEquals("1 day, 1 hour", formatter.formatDuration(90061))
        assertEquals("1 year, 1 month", formatter.formatDuration(400L * 24 * 60 * 60))
        assertEquals("2 weeks", formatter.formatDuration(14L * 24 * 60 * 60))
    }

    @Test
    fun stopsAtTheSmallestUnit() {
        // 59 seconds with DAY as the smallest unit gives "0 days" rather than empty text.
        assertEquals("0 days", formatter.formatDuration(59, DurationFormatter.DurationUnit.DAY))
        assertEquals("3 minutes", formatter.formatDuration(200, DurationFormatter.DurationUnit.MINUTE))
    }
}
