/*
 * Turns a JSON object answer into a map of ad targeting parameters and hands it to the subclass.
 * onResponse is final, so subclasses supply only onAdParametersResponse, which receives the
 * finished map.
 */
package org.altaren.android.buienalarm.listener;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.altaren.android.buienalarm.util.ConsentHelper;

/**
 * Listener for the ad targeting answer: each key of the JSON object becomes a targeting parameter
 * (a list for an array), joined with the consent's targeting parameters.
 */
public abstract class AdParametersListener implements Response.Listener<JSONObject> {
    @Override
    public final void onResponse(JSONObject jsonObject) {
        HashMap<String, Object> parameters = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Arrays become lists of strings via optString, nested objects become their JSON text,
            // and explicit nulls are left out; for example {"a":[1,"x"],"b":null} gives a mapped
            // to ["1","x"] and no b.
            Object value = jsonObject.opt(key);
            if (value instanceof JSONArray) {
                List<String> values = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    values.add(((JSONArray) value).optString(i));
                }
                parameters.put(key, values);
            } else if (value != null && value != JSONObject.NULL) {
                parameters.put(key, value instanceof JSONObject ? value.toString() : value);
            }
        }
        // Added last, so on a shared key the consent parameter replaces the one from the JSON.
        parameters.putAll(ConsentHelper.getSharedInstance().getTargetingParameters());
        onAdParametersResponse(parameters);
    }

    public abstract void onAdParametersResponse(HashMap<String, Object> parameters);
}
