/*
 * Parses a service-message JSON response and passes the issue time, expiry time, debug flag and
 * message list to the subclass's onServiceMessageResponse. A response without timestamp_issued is
 * ignored, and the subclass is not called. A JSONException from any required field stops the whole
 * delivery after printing the stack trace. The subclass therefore gets either the full list or
 * nothing.
 */
package org.altaren.android.buienalarm.listener;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.altaren.android.buienalarm.model.ServiceMessage;

import logging.AppLog;

/**
 * Listener for receiving service message in JSON format, processing it and
 * passing it to actual implementation.
 *
 */
public abstract class ServiceMessageListener implements Response.Listener<JSONObject> {
    @Override
    public final void onResponse(JSONObject jsonObject) {
        // The presence of timestamp_issued decides whether the response carries a message at all.
        boolean hasData = jsonObject.has("timestamp_issued");
        if (hasData) {
            try {
                // Parse timestamp
                long issued = jsonObject.getLong("timestamp_issued");
                // Timestamps arrive in seconds and are multiplied by 1000 for Date, so 60 becomes
                // 60,000 milliseconds.
                Date issuedDate = new Date(issued * 1000);
                // Parse expiry
                long expired = jsonObject.getLong("timestamp_expired");
                Date expiredDate = new Date(expired * 1000);
                // Debug only?
                boolean debug = false;
                // debug_only is optional and counts as false when absent.
                if (jsonObject.has("debug_only")) {
                    debug = jsonObject.getBoolean("debug_only");
                }

                // Read all item in message list
                ArrayList<ServiceMessage> messages = new ArrayList<>();
                JSONArray jsonMessage = null;
                // A missing message array is only logged, so the subclass is still called with an
                // empty list.
                try {
                    jsonMessage = jsonObject.getJSONArray("message");
                } catch (JSONException e) {
                    AppLog.log("Message was null");
                }
                if (jsonMessage != null) {
                    for (int i = 0; i < jsonMessage.length(); i++) {
                        JSONObject jsonMessageItem = (JSONObject) jsonMessage.get(i);

                        // Create messages object
                        ServiceMessage message = new ServiceMessage();
                        // Every item shares the issue time of the whole response rather than
                        // having its own.
                        message.setTimestamp(issuedDate);
                        // language, title and content are required in each item; if one is
                        // missing, the entire response is dropped.
                        message.setLanguage(jsonMessageItem.getString("language"));
                        message.setTitle(jsonMessageItem.getString("title"));
                        message.setContent(jsonMessageItem.getString("content"));

                        messages.add(message);
                    }
                }

                onServiceMessageResponse(issuedDate, expiredDate, debug, messages);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * To be implemented with real data.
     *
     * @param messages Messages to show
     */
    public abstract void onServiceMessageResponse(Date issued, Date expired, boolean debug, List<ServiceMessage> messages);
}
