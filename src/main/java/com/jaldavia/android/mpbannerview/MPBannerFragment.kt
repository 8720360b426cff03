/*
 * Owns one AdManagerAdView inside a FrameLayout that it creates and keeps hidden until an ad
 * loads. Options come from the fragment arguments in onCreate or from the options property.
 * reloadBanner replaces any current ad with a fresh request, while removeFragment, onDestroyView
 * and onDestroy tear the ad down. Each fragment registers itself in the shared
 * MPBannerOptions.bannerFragments list.
 */
package com.jaldavia.android.mpbannerview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.lang.ref.WeakReference

/**
 * Shows one banner built from its MPBannerOptions (the arguments, or setOptions). Hidden while
 * banners are disabled through MPBannerOptions.disableBanners.
 */
class MPBannerFragment : Fragment() {
    var options: MPBannerOptions? = null
    private var container: FrameLayout? = null
    private var adView: AdManagerAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so options assigned earlier are replaced whenever arguments exist;
        // with no arguments the assigned options stay.
        arguments?.let { options = MPBannerOptions.fromBundle(it) }
        // Held weakly, so the shared list does not keep a destroyed fragment reachable.
        MPBannerOptions.bannerFragments.add(WeakReference(this))
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        container = FrameLayout(inflater.context).apply {
            visibility = View.GONE
        }
        // With autoload the first request starts here; otherwise nothing loads until reloadBanner
        // or showFragment is called.
        if (options?.autoload == true) reloadBanner()
        return container!!
    }

    /**
     * Loads a new ad with the current options; the banner shows once it has loaded.
     */
    fun reloadBanner() {
        // Returns without loading when options are unset, before onCreateView, after
        // onDestroyView, or while banners are disabled.
        val opts = options ?: return
        val view = container ?: return
        if (!MPBannerOptions.enabled) return
        adView?.destroy()
        view.removeAllViews()
        val ad = AdManagerAdView(view.context)
        opts.adUnit?.let { ad.setAdUnitId(it) }
        opts.adSizes?.let { ad.setAdSizes(*it.toTypedArray()) }
        ad.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // The flag is checked again when the ad loads, so an ad that finishes after
                // banners were disabled stays hidden.
                if (MPBannerOptions.enabled) view.visibility = View.VISIBLE
            }
        })
        view.addView(ad)
        adView = ad
        val request = AdManagerAdRequest.Builder()
        // A list value adds every element as its string under one key; any other value is sent as
        // its string.
        opts.targetingParameters?.forEach { (key, value) ->
            if (value is List<*>) request.addCustomTargeting(key, value.map { it.toString() })
            else request.addCustomTargeting(key, value.toString())
        }
        opts.contentUrl?.let { request.setContentUrl(it) }
        ad.loadAd(request.build())
    }

    fun refreshBanner() = reloadBanner()

    fun removeFragment() {
        adView?.destroy()
        adView = null
        container?.removeAllViews()
        container?.visibility = View.GONE
    }

    fun showFragment() {
        // Loads only when no ad view exists, as after removeFragment.
        if (adView == null) reloadBanner()
    }

    override fun onDestroyView() {
        adView?.destroy()
        adView = null
        container = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Also prunes entries whose fragments have already been collected.
        MPBannerOptions.bannerFragments.removeAll { it.get() == null || it.get() === this }
        super.onDestroy()
    }
}
