/*
 * Returns product ids by billing type: the subscription type gives the one yearly ad-removal id,
 * and any other type, null included, gives an empty list.
 */
package org.altaren.android.buienalarm.billingmodule.billing;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The products sold in the app's store listing.
 */
public final class BillingConstants {
    public static final String SKU_REMOVE_ADS_YEARLY = "remove_ads_yearly";

    private BillingConstants() {
    }

    public static List<String> getSkuList(String skuType) {
        return BillingClient.SkuType.SUBS.equals(skuType)
                ? Arrays.asList(SKU_REMOVE_ADS_YEARLY)
                : Collections.<String>emptyList();
    }
}
