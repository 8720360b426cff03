package app.consent.util

import app.consent.range.SingleVendorRange
import app.consent.range.VendorRange

object EncodingSizer {
    private const val ENTRY_BITS: Int = 17

    /**
     * Bits of a range section: the 12-bit entry count, then per entry a flag bit and a 16-bit id,
     * plus a 16-bit end id for a range.
     */
    fun sizeOf(vendorIds: Set<Int>, ranges: List<VendorRange>): Int =
        12 + ranges.sumOf { range: VendorRange -> if (range is SingleVendorRange) ENTRY_BITS else ENTRY_BITS + 16 }
}
