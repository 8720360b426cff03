/*
 * Builds a TC string by appending each field as '0' and '1' characters to a StringBuilder, then
 * packing them into bytes and encoding those as unpadded URL-safe Base64. Private helpers write
 * numbers, two-letter codes, flags, id bit fields and vendor range lists, and encode calls them in
 * a fixed field order. A publisher segment, when given, is built separately and joined after a
 * dot.
 */
package consentdata

import app.consent.util.EncodingSizer
import app.consent.util.VendorEncoding
import app.consent.range.SingleVendorRange
import app.consent.range.VendorIdRange
import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.PublisherTCStringData
import java.util.Base64

/**
 * Encodes a TCF v2 TC string: the core segment, then the publisher TC segment when one is given.
 * The field order and sizes are those that TcStringDecoder reads.
 */
internal class ConsentDataFactory {

    fun encode(core: CoreTCStringData, publisher: PublisherTCStringData? = null): String {
        val bits = StringBuilder()
        // The first field is the version, 2 in 6 bits, written as "000010"; missing core values
        // fall back to 0, "EN" or "AA".
        bits.number(2, 6)
        bits.number((core.recordCreated ?: 0L) / 100, 36)
        bits.number((core.recordUpdated ?: 0L) / 100, 36)
        bits.number(core.cmpId ?: 0, 12)
        bits.number(core.cmpVersion ?: 0, 12)
        bits.number(core.consentScreenId ?: 0, 6)
        bits.letters(core.consentLanguage ?: "EN")
        bits.number(core.vendorListVersion ?: 0, 12)
        bits.number(core.tcfPolicy ?: 0, 6)
        bits.flag(core.isServiceSpecific == true)
        bits.flag(core.useNonStandardStacks == true)
        bits.field(core.specialFeaturesAllowed.orEmpty(), 12)
        bits.field(core.purposesAllowed.orEmpty(), 24)
        bits.field(core.purposesLIAllowed.orEmpty(), 24)
        bits.flag(core.purposeOneTreatment == true)
        bits.letters(core.publisherCountryCode ?: "AA")
        bits.vendorSection(core.vendorsAllowed.orEmpty())
        bits.vendorSection(core.vendorLIAllowed.orEmpty())
        // Only restrictions passing isValid are counted, so the 12-bit count written next matches
        // the entries that follow it.
        val restrictions = core.restrictions.orEmpty().filter { it.isValid() }
        bits.number(restrictions.size, 12)
        restrictions.forEach {
            bits.number(it.purposeId!!, 6)
            bits.number(it.restrictionType!!, 2)
            bits.ranges(it.vendors!!)
        }
        var tcString = bits.toBase64()

        if (publisher != null) {
            val customBits = StringBuilder()
            // Both custom fields are as long as the highest custom id in either set, so every id
            // fits; with no custom ids the count is 0 and both fields are empty.
            val customCount = (publisher.customPurposesAllowed.orEmpty() + publisher.customPurposesLIAllowed.orEmpty()).maxOrNull() ?: 0
            // 3 in 3 bits marks the publisher TC segment type.
            customBits.number(3, 3)
            customBits.field(publisher.purposesAllowed.orEmpty(), 24)
            customBits.field(publisher.purposesLIAllowed.orEmpty(), 24)
            customBits.number(customCount, 6)
            customBits.field(publisher.customPurposesAllowed.orEmpty(), customCount)
            customBits.field(publisher.customPurposesLIAllowed.orEmpty(), customCount)
            tcString += "." + customBits.toBase64()
        }
        return tcString
    }

    /**
     * "1" at position id - 1 for each id, e.g. {1, 3} over 4 positions gives "1010"; the form the
     * IABTCF_* bit-string preferences take.
     */
    fun bitString(ids: Set<Int>, length: Int): String =
        (1..length).joinToString("") { if (ids.contains(it)) "1" else "0" }

    private fun StringBuilder.number(value: Number, length: Int) {
        // The value is padded to length bits and only its last length bits kept, so a wider value
        // loses its high bits: 70 in 6 bits gives "000110".
        val binary = java.lang.Long.toBinaryString(value.toLong())
        append(binary.padStart(length, '0').takeLast(length))
    }

    private fun StringBuilder.flag(value: Boolean) {
        append(if (value) '1' else '0')
    }

    private fun StringBuilder.letters(text: String) {
        // Each of the first two letters becomes its distance from 'A' in 6 bits; "en" gives 4 and
        // 13, written as "000100001101".
        text.uppercase().take(2).forEach { number(it - 'A', 6) }
    }

    private fun StringBuilder.field(ids: Set<Int>, length: Int) {
        append(bitString(ids, length))
    }

    private fun StringBuilder.ranges(ids: Set<Int>) {
        // After a 12-bit count, each range is a 0 flag and one 16-bit id, or a 1 flag and 16-bit
        // start and end ids.
        val ranges = VendorEncoding.toRanges(ids)
        number(ranges.size, 12)
        ranges.forEach {
            when (it) {
                is SingleVendorRange -> { flag(false); number(it.id, 16) }
                is VendorIdRange -> { flag(true); number(it.start, 16); number(it.end, 16) }
            }
        }
    }

    /**
     * The highest id, then a bit field or a range list, whichever is shorter.
     */
    private fun StringBuilder.vendorSection(ids: Set<Int>) {
        val maxVendorId = ids.maxOrNull() ?: 0
        number(maxVendorId, 16)
        val useRanges = EncodingSizer.sizeOf(ids, VendorEncoding.toRanges(ids)) < maxVendorId
        flag(useRanges)
        if (useRanges) ranges(ids) else field(ids, maxVendorId)
    }

    private fun StringBuilder.toBase64(): String {
        val bytes = ByteArray((length + 7) / 8)
        // Bits fill each byte from its high end and unused bits of the last byte stay 0: bit 10
        // sets 0x20 in byte 1, and 9 bits take 2 bytes.
        forEachIndexed { i, bit -> if (bit == '1') bytes[i / 8] = (bytes[i / 8].toInt() or (0x80 shr (i % 8))).toByte() }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }
}
