/*
 * Reads consent fields from a TC string's bits through a BitReader. Header fields sit at fixed
 * offsets, and vendor consents start at bit 230. Later sections have computed offsets: the vendor
 * legitimate interests section starts after the vendor consents section ends, and publisher
 * restrictions start after that. Nothing is cached. Every property re-reads the bits on each
 * access, so reading publisherRestrictions decodes both vendor sections again just to find where
 * it starts.
 */
package tcf.decode

import app.bits.BitReader
import app.consent.util.EncodingSizer
import app.consent.util.VendorEncoding
import app.time.EpochInstant
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry

class TcStringDecoder(private val bits: BitReader) : TcStringFields {

    /**
     * The 16-bit legitimate-interest count sits at vendorSectionEnd, so the range flag follows it
     * at +16.
     */
    private val publisherSectionOffset: Int get() = this.vendorSectionEnd + 16
    /**
     * Entries begin right after the one-bit range flag.
     */
    private val vendorLegitimateInterestsStart: Int get() = this.publisherSectionOffset + 1

    override val created: EpochInstant
        get() = bits.getInstantFromEpoch(6, 36)
    override val lastUpdated: EpochInstant
        get() = bits.getInstantFromEpoch(42, 36)
    override val cmpVersion: Int
        get() = bits.getInt(90, 12)
    override val tcfPolicyVersion: Int
        get() = bits.getInt(132, 6)
    override val consentScreen: Int
        get() = bits.getInt(102, 6)
    override val isServiceSpecific: Boolean
        get() = bits.getBit(138)
    override val isUseNonStandardStacks: Boolean
        get() = bits.getBit(139)
    override val isPublisherTransparencyEnabled: Boolean
        get() = bits.getBit(200)
    override val vendorListVersion: Int
        get() = bits.getInt(120, 12)

    override val specialFeatureOptIns: Set<Int>
        get() {
            val hsSet = hashSetOf<Int>()

            // Bit i maps to id i - 140 + 1, so bit 140 gives 1 and bit 151 gives 12.
            for (i in 140 until (140 + 12)) {
                if (bits.getBit(i)) hsSet.add(i - 140 + 1)
            }

            return hsSet
        }

    override val purposeConsents: Set<Int>
        get() {
            val hsSet = hashSetOf<Int>()

            for (i in 152 until (152 + 24)) {
                if (bits.getBit(i)) hsSet.add(i - 152 + 1)
            }

            return hsSet
        }

    val isVendorConsentsRangeEncoded: Boolean get() = bits.getBit(229)
    /**
     * In bitfield form this count is also the number of entry bits that follow bit 229.
     */
    val vendorConsentsCount: Int get() = bits.getInt(213, 16)

    override val vendorConsents: Set<Int>
        get() {
            return if (this.isVendorConsentsRangeEncoded) {
                VendorEncoding.decodeVendorIds(230, bits)
            } else {
                val hsSet = hashSetOf<Int>()

                // For example, with a count of 5, only bits 230 to 234 are read, and a set bit 232
                // yields vendor 3.
                for (i in 230 until (230 + this.vendorConsentsCount)) {
                    if (bits.getBit(i)) hsSet.add(i - 230 + 1)
                }

                hsSet
            }
        }

    override val purposeLegitimateInterests: Set<Int>
        get() {
            val hsSet = hashSetOf<Int>()

            for (i in 176 until (176 + 24)) {
                if (bits.getBit(i)) hsSet.add(i - 176 + 1)
            }

            return hsSet
        }

    /**
     * Bit offset right after the vendor consents section.
     */
    private val vendorSectionEnd: Int
        get() {
            // In range form the whole set is decoded, and EncodingSizer's result is used as the
            // section's bit length.
            val vendorSectionSize = if (this.isVendorConsentsRangeEncoded) {
                val consents = this.vendorConsents

                EncodingSizer.sizeOf(consents, VendorEncoding.toRanges(consents))
            } else {
                this.vendorConsentsCount
            }

            // For example, a bitfield count of 100 gives 330. The legitimate-interest count is
            // then read at 330–345, its flag at 346, and its entries from 347.
            return 230 + vendorSectionSize
        }

    val isVendorLegitimateInterestsRangeEncoded: Boolean get() = bits.getBit(this.publisherSectionOffset)
    val vendorLegitimateInterestsCount: Int get() = bits.getInt(this.vendorSectionEnd, 16)

    override val vendorLegitimateInterests: Set<Int>
        get() {
            val start = this.vendorLegitimateInterestsStart

            return if (this.isVendorLegitimateInterestsRangeEncoded) {
                VendorEncoding.decodeVendorIds(start, bits)
            } else {
                val hsSet = hashSetOf<Int>()

                for (i in start until (start + this.vendorLegitimateInterestsCount)) {
                    if (bits.getBit(i)) hsSet.add(i - start + 1)
                }

                hsSet
            }
        }

    override val publisherCountryCode: String
        get() {
            return bits.getSixBitString(201, 12).uppercase()
        }

    /**
     * Bit offset right after the vendor legitimate interests section.
     */
    private val publisherRestrictionsStart: Int
        get() {
            val size = if (this.isVendorLegitimateInterestsRangeEncoded) {
                val consents = this.vendorLegitimateInterests

                EncodingSizer.sizeOf(consents, VendorEncoding.toRanges(consents))
            } else {
                vendorLegitimateInterestsCount
            }

            return this.vendorLegitimateInterestsStart + size
        }

    override val publisherRestrictions: Set<PublisherRestrictionEntry>
        get() {
            val hsSet = hashSetOf<PublisherRestrictionEntry>()

            // The first 12 bits hold the number of restriction entries. A value of 0 makes 1..0
            // empty, so the set returned is empty.
            val resetCount = bits.getInt(this.publisherRestrictionsStart, 12)

            var offset = this.publisherRestrictionsStart + 12

            // Each entry uses 20 header bits: a 6-bit purpose, a 2-bit type and a 12-bit vendor
            // entry count.
            for (restrictionIndex in 1..resetCount) {
                val purposeId = bits.getInt(offset, 6)
                offset += 6

                val restrictionType = bits.getInt(offset, 2)
                offset += 2

                val vendorRangeCount = bits.getInt(offset, 12)
                offset += 12

                val hsSetRestriction = mutableSetOf<Int>()

                // A single vendor uses 17 bits and a range uses 33, so offset advances by the
                // width of each entry.
                for (entryIndex in 1..vendorRangeCount) {
                    val isVendorRange = bits.getBit(offset)
                    offset++

                    val vendorRangeStart = bits.getInt(offset, 16)
                    offset += 16

                    if (isVendorRange) {
                        val vendorRangeId = bits.getInt(offset, 16)
                        offset += 16

                        // For example, start 5 and end 7 add 5, 6 and 7. If the end is below the
                        // start, the range is empty and nothing is added.
                        for (vendorId in vendorRangeStart..vendorRangeId) {
                            hsSetRestriction.add(vendorId)
                        }
                    } else {
                        hsSetRestriction.add(vendorRangeStart)
                    }
                }

                hsSet.add(PublisherRestrictionEntry(purposeId, restrictionType, hsSetRestriction))
            }

            return hsSet
        }

    /**
     * Returns the reader's bytes, not a re-encoding of the decoded fields.
     */
    override fun toByteArray(): ByteArray = bits.toByteArray()

    override val consentLanguage: String
        get() = bits.getSixBitString(108, 12).lowercase()
    override val publisherCountryVersion: Int
        get() = bits.getInt(102, 6)
}
