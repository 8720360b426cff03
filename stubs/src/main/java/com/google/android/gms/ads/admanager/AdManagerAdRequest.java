// Stand-in for Google Mobile Ads (an ad service): the members this app calls; a plain placeholder shows as the ad.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AdManagerAdRequest {
    private final Bundle customTargeting;
    private final String contentUrl;

    private AdManagerAdRequest(Builder builder) {
        customTargeting = builder.customTargeting;
        contentUrl = builder.contentUrl;
    }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();
        private String contentUrl;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.putStringArrayList(key, new ArrayList<>(values));
            return this;
        }

        /**
         * Any value is stored unchecked here, while the real builder rejects a null or empty
         * content URL.
         */
        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdManagerAdRequest build() { return new AdManagerAdRequest(this); }
    }
}
