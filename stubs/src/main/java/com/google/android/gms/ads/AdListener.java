// Stand-in for Google Mobile Ads (an ad service): the members this app calls; a plain placeholder shows as the ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
}
