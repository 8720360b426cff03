// Stand-in for Google Play Billing (a billing service): the members this app calls. It answers OK with no
// purchases (unpaid); only a test's own call to addPurchase gives it one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }
}
