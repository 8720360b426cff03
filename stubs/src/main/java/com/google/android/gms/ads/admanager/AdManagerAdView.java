// Stand-in for Google Mobile Ads (an ad service): the members this app calls; a plain placeholder shows as the ad.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/** Shows the word "Ad" on a solid yellow box of the first ad size, and reports it loaded. */
public final class AdManagerAdView extends TextView {
    private String adUnitId;
    private AdSize[] adSizes = {AdSize.BANNER};
    private AdListener adListener;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSizes(AdSize... adSizes) { if (adSizes.length > 0) this.adSizes = adSizes; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdManagerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            float density = getResources().getDisplayMetrics().density;
            AdSize size = adSizes[0];
            setHeight((int) (density * (size.getHeight() > 0 ? size.getHeight() : 50)));
            if (size.getWidth() > 0) setWidth((int) (density * size.getWidth()));
            setBackgroundColor(Color.rgb(255, 214, 0));
            setText("Ad");
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void destroy() { destroyed = true; }
}
