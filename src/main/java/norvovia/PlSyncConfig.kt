package norvovia

/**
 * Builds the Additional Consent string of the Google ATP vendors: version 1, then the allowed
 * vendor ids in ascending order.
 */
class PlSyncConfig {
    fun generateTcString(vendorIds: Set<Int>): String = "1~" + vendorIds.sorted().joinToString(".")
}
