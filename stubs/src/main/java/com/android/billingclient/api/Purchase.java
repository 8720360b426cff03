// Stand-in for Google Play Billing (a billing service): the members this app calls. It answers OK with no
// purchases (unpaid); only a test's own call to addPurchase gives it one.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    boolean acknowledged;

    /** The purchase's JSON as the store gives it: productIds (or productId), purchaseToken, purchaseState (0 = purchased), acknowledged. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
        this.acknowledged = json.optBoolean("acknowledged", true);
    }

    public int getPurchaseState() {
        switch (json.optInt("purchaseState", 0)) {
            case 0: return PurchaseState.PURCHASED;
            case 4: return PurchaseState.PENDING;
            default: return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public boolean isAcknowledged() { return acknowledged; }

    public String getPurchaseToken() { return json.optString("purchaseToken", json.optString("token")); }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) for (int i = 0; i < ids.length(); i++) skus.add(ids.optString(i));
        else if (json.has("productId")) skus.add(json.optString("productId"));
        return skus;
    }

    @Override public String toString() { return "Purchase. Json: " + originalJson; }
}
