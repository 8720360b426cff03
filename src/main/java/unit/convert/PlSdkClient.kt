package unit.convert

/**
 * Number conversions: floating values are cut toward zero, and out-of-range ones clamp to the
 * target type's limits; a Long keeps its low 32 bits.
 */
open class PlSdkClient {
    companion object {
        @JvmStatic
        fun longToInt(x: Long): Int = x.toInt()

        @JvmStatic
        fun floatToInt(x: Float): Int = x.toInt()

        @JvmStatic
        fun doubleToLong(x: Double): Long = x.toLong()

        @JvmStatic
        fun floatToLong(x: Float): Long = x.toLong()
    }
}
