package app.consent.range

/**
 * One entry of a range-encoded vendor section.
 */
sealed class VendorRange

data class SingleVendorRange(val id: Int) : VendorRange()

data class VendorIdRange(val start: Int, val end: Int) : VendorRange()
