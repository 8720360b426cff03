package consentdata

import app.bits.BitReader
import tcf.decode.TcStringDecoder
import tcf.decode.TcStringFields
import java.util.Base64

/**
 * Reads a TC string: its core segment through TcStringDecoder, and its publisher TC segment.
 * Returns null for anything that is not a version 2 TC string.
 */
internal class ConsentRequestFactory {

    fun parse(tcString: String): TcString? = try {
        val segments = tcString.split('.').map { BitReader(Base64.getUrlDecoder().decode(it)) }
        if (segments[0].getInt(0, 6) != 2) null
        else TcString(TcStringDecoder(segments[0]), segments.drop(1).firstOrNull { it.getInt(0, 3) == 3 }?.let { publisherFields(it) })
    } catch (e: IllegalArgumentException) {
        null
    }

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
}

internal class TcString(val tcFields: TcStringFields, val customFields: PublisherTcFields?)

/**
 * The publisher TC segment; custom purpose ids count from 1.
 */
internal class PublisherTcFields(
    val purposeConsents: Set<Int>,
    val purposeLegitimateInterests: Set<Int>,
    val customPurposeConsents: Set<Int>,
    val customPurposeLegitimateInterests: Set<Int>
)
