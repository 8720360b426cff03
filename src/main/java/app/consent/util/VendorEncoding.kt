/*
 * Converts between sets of vendor IDs and their range form. toRanges sorts the IDs and emits one
 * single or start-end range per consecutive run. decodeVendorIds reads range entries from a
 * BitReader at a bit offset and expands them into a set.
 */
package app.consent.util

import app.bits.BitReader
import app.consent.range.SingleVendorRange
import app.consent.range.VendorIdRange
import app.consent.range.VendorRange
import java.util.BitSet

class VendorEncoding {
    companion object VendorRangeCodec {
        /**
         * Compares the set's first iterated element, or 0 when the set is empty, with vendorBits.
         */
        fun differsFromBits(vendors: Set<Int>, vendorBits: Int): Int =
            if ((vendors.firstOrNull() ?: 0) != vendorBits) 1 else 0

        fun toRanges(vendorIds: Set<Int>): List<VendorRange> {
            val list = vendorIds.sorted()
            val ret = mutableListOf<VendorRange>()

            if (list.isNotEmpty()) {
                var startIndex = 0
                // A run closes at each gap: [1,2,3,5,7] gives 1..3, 5, 7. An empty set gives an
                // empty list.
                for (i in 1 until list.size) {
                    val isConsecutive = list[i - 1] + 1 == list[i]
                    if (!isConsecutive) {
                        ret += if (list[startIndex] == list[i - 1]) {
                            SingleVendorRange(list[startIndex])
                        } else {
                            VendorIdRange(list[startIndex], list[i - 1])
                        }
                        startIndex = i
                    }
                }
                // The last run meets no gap inside the loop, so it is closed here.
                ret += if (list[startIndex] == list[list.size - 1]) {
                    SingleVendorRange(list[startIndex])
                } else {
                    VendorIdRange(list[startIndex], list[list.size - 1])
                }
            }

            return ret
        }

        fun decodeVendorIds(offset: Int, bits: BitReader): Set<Int> {
            // This 12-bit value is used as the entry count. Each entry is a 1-bit range flag, a
            // 16-bit start and, for ranges only, a 16-bit end.
            val maxVendorId = bits.getInt(offset, 12)
            val vendorIds = mutableSetOf<Int>()
            val covered = BitSet()

            var index = offset + 12
            for (i in 1..maxVendorId) {
                val isRange = bits.getBit(index++)
                val startVendorId = bits.getInt(index, 16)
                index += 16
                if (isRange) {
                    val endVendorId = bits.getInt(index, 16)
                    index += 16
                    // nextClearBit skips IDs already set, so a single 4 followed by the range 3..6
                    // visits only 3, 5 and 6.
                    var vendorId = covered.nextClearBit(startVendorId)
                    while (vendorId <= endVendorId) {
                        vendorIds.add(vendorId)
                        covered.set(vendorId)
                        vendorId = covered.nextClearBit(vendorId + 1)
                    }
                } else {
                    vendorIds.add(startVendorId)
                    covered.set(startVendorId)
                }
            }

            return vendorIds
        }
    }
}
