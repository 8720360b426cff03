package com.jaldavia.android.mpbannerview

import com.google.android.gms.ads.MobileAds

class MPInitProvider : InitProvider() {
    override fun onCreate(): Boolean {
        // Mobile Ads initialization is skipped when context is null.
        context?.let { MobileAds.initialize(it) }
        return true
    }
}
