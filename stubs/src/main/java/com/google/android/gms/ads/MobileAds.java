// Stand-in for Google Mobile Ads (an ad service): the members this app calls; a plain placeholder shows as the ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {}
}
