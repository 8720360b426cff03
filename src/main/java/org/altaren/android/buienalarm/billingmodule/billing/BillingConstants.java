package org.altaren.android.buienalarm.billingmodule.billing;

import com.android.billingclient.api.BillingClient.SkuType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The product ids sold in the app: the "remove ads" subscription.
 */
public final class BillingConstants {
    public static final String SKU_REMOVE_ADS = "remove_ads";

    private BillingConstants() {
    }

    public static List<String> getSkuList(String skuType) {
        return SkuType.SUBS.equals(skuType) ? Arrays.asList(SKU_REMOVE_ADS) : Collections.<String>emptyList();
    }
}
