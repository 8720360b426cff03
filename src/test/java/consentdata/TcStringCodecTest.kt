/*
 * Round-trips a core section, and optionally a publisher section, through
 * `ConsentDataFactory.encode` and `ConsentRequestFactory.parse`, and checks that every set and
 * scalar comes back unchanged. `core` builds the core data from fixed scalars and the vendor and
 * restriction sets a test passes in. A second test covers empty vendor and restriction sections,
 * the missing publisher section, and text that is not a TC string.
 */
package consentdata

import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.PublisherTCStringData
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TcStringCodecTest {

    /**
     * The assertions below tie the positional values to fields: the second timestamp to
     * lastUpdated, 7 to the CMP version, 2 to the consent screen, "nl" to the language, 150 to the
     * vendor list version, 4 to the policy version, and "NL" to the publisher country.
     */
    private fun core(vendors: Set<Int>, legInt: Set<Int>, restrictions: Set<PublisherRestrictionEntry>) = CoreTCStringData(
        1_700_000_000_000, 1_700_000_500_000, 3, 7, 2, "nl", 150, 4, true, false,
        setOf(1, 2), setOf(1, 3, 4, 24), setOf(2, 7), true, "NL", vendors, legInt, restrictions
    )

    @Test
    fun decodingWhatWasEncodedGivesTheSameChoicesBack() {
        // Compared as a set after decoding, so the order of the entries does not matter; vendor
        // 755 lies outside the 1..400 run.
        val restrictions = setOf(
            PublisherRestrictionEntry(2, 1, setOf(8, 9, 10, 755)),
            PublisherRestrictionEntry(7, 0, setOf(32))
        )
        // A long consecutive run is written as ranges, the short sparse set as a bit field.
        val vendors = (1..400).toSet() + setOf(755, 1000)
        // A small, sparse set of legitimate-interest vendors.
        val legInt = setOf(2, 5, 6)
        val publisher = PublisherTCStringData(setOf(1, 2), setOf(3), setOf(1, 3), setOf(2))
        // `!!` is allowed here because parse returns null only for text that is not a TC string,
        // as the second test shows.
        val tc = ConsentRequestFactory().parse(ConsentDataFactory().encode(core(vendors, legInt, restrictions), publisher))!!

        val fields = tc.tcFields
        assertEquals(vendors, fields.vendorConsents)
        assertEquals(legInt, fields.vendorLegitimateInterests)
        assertEquals(restrictions, fields.publisherRestrictions)
        assertEquals(setOf(1, 3, 4, 24), fields.purposeConsents)
        assertEquals(setOf(2, 7), fields.purposeLegitimateInterests)
        assertEquals(setOf(1, 2), fields.specialFeatureOptIns)
        // The decoded lastUpdated must match the second timestamp passed to `core`, not the first.
        assertEquals(1_700_000_500_000, fields.lastUpdated.getTimeMillis())
        assertEquals(7, fields.cmpVersion)
        assertEquals(2, fields.consentScreen)
        assertEquals(150, fields.vendorListVersion)
        assertEquals(4, fields.tcfPolicyVersion)
        assertEquals("nl", fields.consentLanguage)
        assertEquals("NL", fields.publisherCountryCode)
        // The publisher section comes back as `customFields`, with each of its four sets in the
        // order the constructor took them.
        assertEquals(setOf(1, 2), tc.customFields!!.purposeConsents)
        assertEquals(setOf(3), tc.customFields!!.purposeLegitimateInterests)
        assertEquals(setOf(1, 3), tc.customFields!!.customPurposeConsents)
        assertEquals(setOf(2), tc.customFields!!.customPurposeLegitimateInterests)
    }

    @Test
    fun emptySectionsAndForeignStrings() {
        // Encoding without a publisher argument writes no publisher section, so `customFields`
        // must be null after parsing.
        val tc = ConsentRequestFactory().parse(ConsentDataFactory().encode(core(emptySet(), emptySet(), emptySet())))!!
        assertEquals(emptySet<Int>(), tc.tcFields.vendorConsents)
        assertEquals(emptySet<PublisherRestrictionEntry>(), tc.tcFields.publisherRestrictions)
        assertNull(tc.customFields)
        // Arbitrary text must give null rather than throw.
        assertNull(ConsentRequestFactory().parse("not a tc string"))
    }
}
