package consentdata

import app.bits.BitReader
import app.consent.util.VendorEncoding
import tcf.decode.TcStringDecoder
import tcf.decode.TcStringFields
import java.util.Base64

/**
 * Reads a TC string: its core segment through TcStringDecoder, its publisher TC segment and its
 * out-of-band vendor segments.
 * Returns null for anything that is not a version 2 TC string.
 */
internal class ConsentRequestFactory {

    fun parse(tcString: String): TcString? = try {
        val segments = tcString.split('.').map { BitReader(Base64.getUrlDecoder().decode(it)) }
        if (segments[0].getInt(0, 6) != 2) null
        else TcString(
            TcStringDecoder(segments[0]), segment(segments, 3)?.let { publisherFields(it) },
            segment(segments, 1)?.let { vendorIds(it) }.orEmpty(), segment(segments, 2)?.let { vendorIds(it) }.orEmpty()
        )
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * The segment after the core one with the given 3-bit type: 1 the disclosed vendors, 2 the
     * allowed vendors, 3 the publisher TC segment.
     */
    private fun segment(segments: List<BitReader>, type: Int): BitReader? =
        segments.drop(1).firstOrNull { it.getInt(0, 3) == type }

    private fun publisherFields(bits: BitReader): PublisherTcFields {
        val customCount = bits.getInt(51, 6)
        return PublisherTcFields(
            field(bits, 3, 24),
            field(bits, 27, 24),
            field(bits, 57, customCount),
            field(bits, 57 + customCount, customCount)
        )
    }

    private fun field(bits: BitReader, offset: Int, length: Int): Set<Int> =
        (1..length).filter { bits.getBit(offset + it - 1) }.toSet()

    /**
     * An out-of-band vendor segment: a 16-bit highest vendor id, then a range flag and the ids as
     * ranges or as a bit field.
     */
    private fun vendorIds(bits: BitReader): Set<Int> =
        if (bits.getBit(19)) VendorEncoding.decodeVendorIds(20, bits) else field(bits, 20, bits.getInt(3, 16))
}

internal class TcString(
    val tcFields: TcStringFields,
    val customFields: PublisherTcFields?,
    val disclosedVendors: Set<Int>,
    val allowedVendors: Set<Int>
)

/**
 * The publisher TC segment; custom purpose ids count from 1.
 */
internal class PublisherTcFields(
    val purposeConsents: Set<Int>,
    val purposeLegitimateInterests: Set<Int>,
    val customPurposeConsents: Set<Int>,
    val customPurposeLegitimateInterests: Set<Int>
)
