// Stand-in for Google Mobile Ads (an ad service): the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    /** Nothing to load: the banners are plain placeholders. */
    public static void initialize(Context context) {}
}
