/*
 * Carries banner ad settings and moves them between a builder, an options object and an Android
 * Bundle. The Builder collects values, and build() sets false for any unset flag. toBuilder()
 * copies the values back by reflection. toBundle() and fromBundle() write and read each value
 * under its Field name, with lists and maps stored as Gson JSON. The companion holds a
 * process-wide enabled flag and weak references to banner fragments, which disableBanners and
 * enableBanners walk to remove or show each fragment still alive.
 */
package com.jaldavia.android.mpbannerview

import android.os.Bundle
import com.google.android.gms.ads.AdSize
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.full.isSupertypeOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

class MPBannerOptions private constructor(
    val publisherId: String?,
    val profileId: Int?,
    val adUnit: String?,
    val adSizes: MutableList<AdSize>?,
    val storeUrl: String?,
    val bannerType: BannerType?,
    val targetingParameters: MutableMap<String, Any>?,
    val contentUrl: String?,
    val autoload: Boolean,
    val testing: Boolean,
) {
    companion object {
        /**
         * Process-wide switch shared by every options instance; only disableBanners and
         * enableBanners change it here.
         */
        var enabled = true
        /**
         * Weak references let fragments be collected; an entry whose fragment is gone yields null
         * from get() and is skipped.
         */
        val bannerFragments = mutableListOf<WeakReference<MPBannerFragment>>()

        fun fromBundle(bundle: Bundle): MPBannerOptions {
            // toBundle stores a null profileId as -1, so -1 reads back as null; any other stored
            // value, such as 42, is kept.
            val profileId: Int? = if (bundle.getInt(Field.PROFILE_ID.toString()) == -1) null else
              bundle.getInt(Field.PROFILE_ID.toString())

            // A missing or null banner type falls back to GOOGLE, so a null bannerType comes back
            // as GOOGLE after a round trip; an unknown name makes valueOf throw.
            val bannerType = BannerType.valueOf(
                bundle.getString(Field.BANNER_TYPE.toString()) ?: BannerType.GOOGLE.toString()
            )

            // A missing key parses as an empty list, while a stored JSON null parses back to null.
            val adSizes: MutableList<AdSize>? = Gson().fromJson(
                bundle.getString(Field.AD_SIZES.toString()) ?: "[]",
                object : TypeToken<MutableList<AdSize>>() {}.type
            )
            // Parsed as a HashMap so the result can be changed, and a missing key gives an empty
            // map; Gson reads untyped numbers as Double, so an Int 5 comes back as 5.0.
            val targetingParameters = Gson().fromJson<MutableMap<String, Any>>(
                bundle.getString(Field.TARGETING_PARAMETERS.toString()) ?: "{}",
                object : TypeToken<HashMap<String, Any>>() {}.type
            )

            return MPBannerOptions(
                publisherId =  bundle.getString(Field.PUBLISHER_ID.toString()),
                profileId = profileId,
                adUnit = bundle.getString(Field.AD_UNIT.toString()),
                adSizes = adSizes,
                storeUrl = bundle.getString(Field.STORE_URL.toString()),
                bannerType = bannerType,
                targetingParameters = targetingParameters,
                contentUrl = bundle.getString(Field.CONTENT_URL.toString()),
                autoload = bundle.getBoolean(Field.AUTOLOAD.toString()),
                testing = bundle.getBoolean(Field.TESTING.toString()),
            )
        }

        @JvmStatic
        fun disableBanners() {
            enabled = false
            bannerFragments.forEach { it.get()?.removeFragment() }
        }

        @JvmStatic
        fun enableBanners() {
            enabled = true
            bannerFragments.forEach { it.get()?.showFragment() }
        }
    }

    // Copies each mutable property of `to` from the property of `from` with the same name and a compatible type.
    private fun <T : Any, R : Any> copyProperties(to: T, from: R, vararg properties: KProperty<*>) {
        // Every mutable property of the target is a candidate; when no properties are passed, the
        // source's member properties are searched by name.
        to::class.memberProperties.filterIsInstance<KMutableProperty<*>>()
            .forEach { match ->
                (
                    if (properties.isNotEmpty()) properties.toList() else from::class.memberProperties
                    )
                    .find {
                        // Types must be assignable: a Boolean source fits a Boolean? target
                        // because Boolean? is a supertype of Boolean, but not the reverse.
                        it.name == match.name && match.returnType.isSupertypeOf(it.returnType)
                    }?.let { match.setter.isAccessible = true; match.setter.call(to, it.getter.call(from)) }
            }
    }

    /**
     * Each constant's name, through toString, is its Bundle key, so renaming one changes the key
     * and older bundles no longer supply it.
     */
    private enum class Field {
        PUBLISHER_ID,
        PROFILE_ID,
        AD_UNIT,
        AD_SIZES,
        STORE_URL,
        BANNER_TYPE,
        TARGETING_PARAMETERS,
        CONTENT_URL,
        AUTOLOAD,
        TESTING,
    }

    /**
     * Every field starts null, and each setter returns this builder so calls can be chained.
     */
    data class Builder(
        private var publisherId: String? = null,
        private var profileId: Int? = null,
        private var adUnit: String? = null,
        private var adSizes: MutableList<AdSize>? = null,
        private var storeUrl: String? = null,
        private var bannerType: BannerType? = null,
        private var targetingParameters: MutableMap<String, Any>? = null,
        private var contentUrl: String? = null,
        private var autoload: Boolean? = null,
        private var testing: Boolean? = null,
    ) {
        fun setPublisherId(publisherId: String) = apply { this.publisherId = publisherId }
        fun setStoreUrl(storeUrl: String) = apply { this.storeUrl = storeUrl }
        fun setProfileId(profileId: Int) = apply { this.profileId = profileId }
        fun setTesting(testing: Boolean) = apply { this.testing = testing }
        fun setAdUnit(adUnit: String) = apply { this.adUnit = adUnit }
        fun setAdSizes(adSizes: MutableList<AdSize>) = apply { this.adSizes = adSizes }
        fun setBannerType(bannerType: BannerType) = apply { this.bannerType = bannerType }
        fun setContentUrl(contentUrl: String) = apply { this.contentUrl = contentUrl }
        /**
         * Merges into the current map instead of replacing it, creating the map on first use; a
         * repeated key takes the newer value.
         */
        fun addTargetingParameters(targetingParameters: HashMap<String, Any>) = apply {
            if (null == this.targetingParameters) {
                this.targetingParameters = mutableMapOf()
            }
            this.targetingParameters?.putAll(targetingParameters)
        }

        fun build(): MPBannerOptions {
            // Unset autoload and testing become false, and every other unset value stays null.
            return MPBannerOptions(
                publisherId,
                profileId,
                adUnit,
                adSizes,
                storeUrl,
                bannerType,
                targetingParameters,
                contentUrl,
                autoload ?: false,
                testing ?: false,
            )
        }
    }

    /**
     * The Builder's private vars are matched by name through reflection, so a property is copied
     * only if the Builder has a var with the same name.
     */
    fun toBuilder(): Builder = Builder().also {
        copyProperties(it, this)
    }

    fun toBundle(): Bundle = Bundle().also { bundle ->
        val gson = Gson()
        bundle.putString(Field.PUBLISHER_ID.toString(), publisherId)
        bundle.putInt(Field.PROFILE_ID.toString(), profileId ?: -1)
        bundle.putString(Field.AD_UNIT.toString(), adUnit)
        bundle.putString(Field.AD_SIZES.toString(), gson.toJson(adSizes))
        bundle.putString(Field.STORE_URL.toString(), storeUrl)
        bundle.putString(Field.BANNER_TYPE.toString(), bannerType?.toString())
        bundle.putString(Field.TARGETING_PARAMETERS.toString(), gson.toJson(targetingParameters))
        bundle.putString(Field.CONTENT_URL.toString(), contentUrl)
        bundle.putBoolean(Field.AUTOLOAD.toString(), autoload)
        bundle.putBoolean(Field.TESTING.toString(), testing)
    }

    enum class BannerType {
        GOOGLE,
        OPENWRAP
    }
}
