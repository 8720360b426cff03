package org.altaren.android.buienalarm.listener;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for receiving radar image data in byte array format, processing it and
 * passing it to actual implementation.
 *
 */
public abstract class RadarImagesListener implements Response.Listener<byte[]> {
    @Override
    public void onResponse(byte[] response) {
        processData(response, false);
    }

    public void onCachedResponse(byte[] response) {
        processData(response, true);
    }

    /**
     * Expected layout: two header bytes giving the length of a JSON label block, then the label,
     * then the image bytes. Input that is too short or has an out-of-range length is dropped
     * without a callback.
     */
    public void processData(byte[] response, boolean cached) {
        if (response == null || response.length < 2) {
            return;
        }

        // Get length of the label info
        int infoLength = response[0] | (response[1] << 1);
        // Java bytes are signed, so the combined length can be negative. Such lengths, and lengths
        // that run past the buffer end, are rejected before anything is read.
        if (infoLength < 0 || infoLength > response.length - 2) {
            return;
        }

        // Get label info json string
        char[] infoChars = new char[infoLength];
        for (int i=0; i<infoLength; i++) {
            // Each byte maps to exactly one char, so the label is read as single-byte text.
            infoChars[i] = (char) response[i+2];
        }

        // Extract values from label info
        String infoString = String.valueOf(infoChars);
        JSONObject infoJson;
        LatLng northWest;
        LatLng southEast;
        // A missing corner or coordinate drops the whole response with only a stack trace.
        try {
            infoJson = new JSONObject(infoString);

            // Get corner latitude/longitude
            JSONObject corners = infoJson.getJSONObject("corners");

            JSONObject nw = corners.getJSONObject("nw");
            JSONObject se = corners.getJSONObject("se");

            northWest = new LatLng(
                    nw.getDouble("lat"),
                    nw.getDouble("lon")
            );

            southEast = new LatLng(
                    se.getDouble("lat"),
                    se.getDouble("lon")
            );

            // Everything after the header and label is passed on as image data. It is empty when
            // the label fills the rest of the buffer.
            onRadarImagesResponse(northWest, southEast,
                    Arrays.copyOfRange(response, 2+infoLength, response.length), cached);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * To be implemented with real data.
     *
     * @param northWest North west corner of the image
     * @param southEast South east corner of the image
     * @param imageBytes Radar images in byte array format
     * @param cached Indicates these images came from cache
     */
    public abstract void onRadarImagesResponse(LatLng northWest, LatLng southEast,
                                               byte[] imageBytes, boolean cached);
}
