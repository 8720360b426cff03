/*
 * Checks that banner options survive a round trip through toBundle and fromBundle, both fully
 * filled and empty.
 */
package com.jaldavia.android.mpbannerview

import com.google.android.gms.ads.AdSize
import org.altaren.android.buienalarm.ManifestProvidersTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ManifestProvidersTestRunner::class)
class MPBannerOptionsTest {
    /**
     * Sets every builder field to a distinct value, including a list inside the targeting map, so
     * any field lost in the bundle shows up.
     */
    private fun options() = MPBannerOptions.Builder()
        .setPublisherId("pub").setProfileId(42).setAdUnit("/1/weather1").setStoreUrl("https://store.example/app")
        .setAdSizes(mutableListOf(AdSize.MEDIUM_RECTANGLE, AdSize(320, 240)))
        .setBannerType(MPBannerOptions.BannerType.GOOGLE).setTesting(false)
        .addTargetingParameters(hashMapOf("city" to "Utrecht", "segments" to listOf("a", "b")))
        .setContentUrl("https://www.site-nl.example/utrecht/")
        .build()

    private fun assertSame(expected: MPBannerOptions, actual: MPBannerOptions) {
        // Comparing one list of fields reports all mismatches in a single failure; autoload is
        // compared at its default, since the builder never sets it.
        assertEquals(listOf(expected.publisherId, expected.profileId, expected.adUnit, expected.adSizes, expected.storeUrl,
            expected.bannerType, expected.targetingParameters, expected.contentUrl, expected.autoload, expected.testing),
            listOf(actual.publisherId, actual.profileId, actual.adUnit, actual.adSizes, actual.storeUrl,
                actual.bannerType, actual.targetingParameters, actual.contentUrl, actual.autoload, actual.testing))
    }

    @Test
    fun bundleRoundTripKeepsTheOptionsAndAMutableHashMap() {
        val options = options()
        val back = MPBannerOptions.fromBundle(options.toBundle())
        assertSame(options, back)
        // callers add targeting to it as a HashMap
        assertTrue(back.targetingParameters is HashMap)
    }

    @Test
    fun emptyOptionsSurviveTheBundle() {
        val back = MPBannerOptions.fromBundle(MPBannerOptions.Builder().build().toBundle())
        // An unset size list comes back null, not empty, and the banner type defaults to GOOGLE.
        assertEquals(null, back.adSizes)
        assertEquals(MPBannerOptions.BannerType.GOOGLE, back.bannerType)
    }
}
