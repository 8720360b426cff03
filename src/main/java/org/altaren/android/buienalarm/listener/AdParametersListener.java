package org.altaren.android.buienalarm.listener;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Listener for receiving ad targeting parameters in JSON format, turning them into a flat map and
 * passing it to actual implementation.
 */
public abstract class AdParametersListener implements Response.Listener<JSONObject> {

    @Override
    public final void onResponse(JSONObject jsonObject) {
        HashMap<String, Object> parameters = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            parameters.put(key, jsonObject.opt(key));
        }
        onAdParametersResponse(parameters);
    }

    public abstract void onAdParametersResponse(HashMap<String, Object> parameters);
}
