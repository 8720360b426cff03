/*
 * Exposes PlSdkClient's numeric conversions as JVM static methods, each forwarding its argument
 * unchanged.
 */
package unit.convert

object TypeConverters : PlSdkClient() {

    @JvmStatic
    fun longToInt(x: Long): Int = PlSdkClient.longToInt(x)

    @JvmStatic
    fun floatToInt(x: Float): Int = PlSdkClient.floatToInt(x)

    @JvmStatic
    fun doubleToLong(x: Double): Long = PlSdkClient.doubleToLong(x)

    @JvmStatic
    fun floatToLong(x: Float): Long = PlSdkClient.floatToLong(x)
}
