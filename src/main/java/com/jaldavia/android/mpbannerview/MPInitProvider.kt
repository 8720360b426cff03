/*
 * Initializes the Mobile Ads SDK when the system creates this provider at app startup.
 */
package com.jaldavia.android.mpbannerview

import com.google.android.gms.ads.MobileAds
import com.jaldavia.api.android.UnsupportedContentProvider

class MPInitProvider : UnsupportedContentProvider() {
    override fun onCreate(): Boolean {
        context?.let { MobileAds.initialize(it) }
        return true
    }
}
