/*
 * Turns a duration in seconds into readable text that names at most its two largest nonzero units.
 * formatDuration walks the units from largest to smallest and asks convertToUnit for the whole
 * count of each unit in the seconds still left. It subtracts those seconds and passes nonzero
 * counts to formatUnitName. On API 28 and later that method uses ICU wide formatting in the given
 * locale; below that it uses fixed English words.
 */
package app.consent.util

import android.annotation.SuppressLint
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import android.os.Build
import java.util.Locale

class DurationFormatter(private val locale: Locale) {
    enum class DurationUnit {
        YEAR,
        MONTH,
        WEEK,
        DAY,
        HOUR,
        MINUTE,
        SECOND,
    }

    /**
     * The input is truncated to Long and integer division drops fractions, with a month taken as
     * 30 days and a year as 365. For example, 90061 seconds gives 1 for DAY and 25 for HOUR.
     */
    private fun convertToUnit(unit: DurationUnit, time: Number): Long {
        val seconds = time.toLong()
        return when (unit) {
            DurationUnit.YEAR -> seconds / 60 / 60 / 24 / 365
            DurationUnit.MONTH -> seconds / 60 / 60 / 24 / 30
            DurationUnit.WEEK -> seconds / 60 / 60 / 24 / 7
            DurationUnit.DAY -> seconds / 60 / 60 / 24
            DurationUnit.HOUR -> seconds / 60 / 60
            DurationUnit.MINUTE -> seconds / 60
            DurationUnit.SECOND -> seconds
        }
    }

    @SuppressLint("NewApi")
    private fun formatUnitName(number: Number, unit: DurationUnit): String {
        // Below API 28 the locale is ignored, and every count gets the same plural English word.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val formatter = MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.WIDE)
            when (unit) {
                DurationUnit.YEAR -> formatter.formatMeasures(Measure(number, MeasureUnit.YEAR))
                DurationUnit.MONTH -> formatter.formatMeasures(Measure(number, MeasureUnit.MONTH))
                DurationUnit.WEEK -> formatter.formatMeasures(Measure(number, MeasureUnit.WEEK))
                DurationUnit.DAY -> formatter.formatMeasures(Measure(number, MeasureUnit.DAY))
                DurationUnit.HOUR -> formatter.formatMeasures(Measure(number, MeasureUnit.HOUR))
                DurationUnit.MINUTE -> formatter.formatMeasures(Measure(number, MeasureUnit.MINUTE))
                DurationUnit.SECOND -> formatter.formatMeasures(
                    Measure(
                        number,
                        MeasureUnit.SECOND
                    )
                )
            }
        } else {
            when (unit) {
                DurationUnit.YEAR -> "$number years"
                DurationUnit.MONTH -> "$number months"
                DurationUnit.WEEK -> "$number weeks"
                DurationUnit.DAY -> "$number days"
                DurationUnit.HOUR -> "$number hours"
                DurationUnit.MINUTE -> "$number minutes"
                DurationUnit.SECOND -> "$number seconds"
            }
        }
    }

    @Suppress("SameParameterValue")
    fun formatDuration(
        duration: Long,
        smallestUnit: DurationUnit = DurationUnit.SECOND,
    ): String {
        var remainingSeconds = duration
        val lengthUnitCounts = mutableListOf<String>()

        // values() runs from YEAR to SECOND, so each unit sees only what larger units left. For
        // example, 90061 seconds yields 1 day (3661 left), then 1 hour (61 left), then 1 minute
        // and 1 second.
        for (amountUnit in DurationUnit.values()) {
            val amount = convertToUnit(amountUnit, remainingSeconds)
            when (amountUnit) {
                DurationUnit.YEAR -> remainingSeconds -= amount * 60 * 60 * 24 * 365
                DurationUnit.MONTH -> remainingSeconds -= amount * 60 * 60 * 24 * 30
                DurationUnit.WEEK -> remainingSeconds -= amount * 60 * 60 * 24 * 7
                DurationUnit.DAY -> remainingSeconds -= amount * 60 * 60 * 24
                DurationUnit.HOUR -> remainingSeconds -= amount * 60 * 60
                DurationUnit.MINUTE -> remainingSeconds -= amount * 60
                DurationUnit.SECOND -> remainingSeconds -= amount
            }
            // Zero counts are skipped, and so are the negative counts a negative duration
            // produces, so such a duration ends as zero of smallestUnit.
            if (amount > 0) lengthUnitCounts.add(formatUnitName(amount, amountUnit))
            if (amountUnit == smallestUnit) {
                // If every unit down to smallestUnit was zero, one zero of that unit is shown; for
                // example, 30 seconds with MINUTE becomes zero minutes.
                if (lengthUnitCounts.isEmpty()) {
                    lengthUnitCounts.add(formatUnitName(0, amountUnit))
                }
                break
            }
        }
        // Only the two largest parts are kept, so 90061 seconds shows just its day and hour.
        return if (lengthUnitCounts.size >= 2) {
            lengthUnitCounts[0] + ", " + lengthUnitCounts[1]
        } else {
            lengthUnitCounts.joinToString(", ")
        }
    }
}
