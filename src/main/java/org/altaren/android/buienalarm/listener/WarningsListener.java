/*
 * Turns a warnings JSON response into a flat list of Warning objects and hands it, with the issue
 * time, to the subclass's onWarningsResponse. Phenomena contain regions, and regions contain
 * levels. One Warning is made per level entry, with its phenomenon code mapped to a localized name
 * through the application context and its colour mapped to a WarningLevel. Any JSONException stops
 * processing after printing the stack trace, so the subclass is never called with a partial list.
 */
package org.altaren.android.buienalarm.listener;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.altaren.android.buienalarm.BuienalarmApplication;
import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.model.Warning;

/**
 * Listener for receiving warnings data in JSON format, processing it and
 * passing it to actual implementation.
 *
 */
public abstract class WarningsListener implements Response.Listener<JSONObject> {
    /**
     * Ordered severity scale with NONE lowest; the numeric level is what isAbove compares.
     */
    public enum WarningLevel {
        NONE(0), YELLOW(1), ORANGE(2), RED(3);

        private int level;

        WarningLevel(int i) {
            this.level = i;
        }

        public int getLevel() {
            return level;
        }

        /**
         * The comparison is strict, so a level is never above itself: RED.isAbove(ORANGE) is true,
         * while ORANGE.isAbove(ORANGE) is false.
         */
        public boolean isAbove(WarningLevel warningLevel) {
            return this.getLevel() > warningLevel.getLevel();
        }
    }

    private String toPhenomenonName(String phenomenon) {
        // Codes are upper-cased before matching, so vv and VV give the same name; an unrecognised
        // code falls back to the VV name.
        switch (phenomenon.toUpperCase()) {
            case "VV":
                return BuienalarmApplication.getContext().getString(R.string.phenomenon_vv);
            case "WS":
                return BuienalarmApplication.getContext().getString(R.string.phenomenon_ws);
            case "LT":
                return BuienalarmApplication.getContext().getString(R.string.phenomenon_lt);
            case "RR":
                return BuienalarmApplication.getContext().getString(R.string.phenomenon_rr);
            case "TX":
                return BuienalarmApplication.getContext().getString(R.string.phenomenon_tx);
            case "IC":
                return BuienalarmApplication.getContext().getString(R.string.phenomenon_ic);
            case "FX":
                return BuienalarmApplication.getContext().getString(R.string.phenomenon_fx);
            default:
                return BuienalarmApplication.getContext().getString(R.string.phenomenon_vv);
        }
    }

    private WarningLevel parseLevel(String level) {
        // Matching is case-sensitive, and any other value, lower-case colours included, becomes
        // YELLOW, so parsing never yields NONE.
        switch (level) {
            case "YELLOW":
                return WarningLevel.YELLOW;
            case "ORANGE":
                return WarningLevel.ORANGE;
            case "RED":
                return WarningLevel.RED;
            default:
                return WarningLevel.YELLOW;
        }
    }

    @Override
    public final void onResponse(JSONObject jsonObject) {
        try {
            // Parse timestamp
            long timestamp = jsonObject.getLong("issued_at");
            // issued_at is in seconds, hence the factor of 1000 for Date.
            Date timestampDate = new Date(timestamp * 1000);

            // Keep track of highest warning level
            WarningLevel level = WarningLevel.NONE;

            // Phenomena list
            JSONArray jsonPhenomena = jsonObject.getJSONArray("phenomena");
            List<Warning> warnings = new ArrayList<>();
            // The three nested loops flatten the hierarchy: two phenomena, each with one region of
            // three levels, yield six warnings.
            for (int i = 0; i < jsonPhenomena.length(); i++) {
                // Phenomenon description
                JSONObject jsonPhenomenon = (JSONObject) jsonPhenomena.get(i);

                // Regions list
                JSONArray jsonRegions = jsonPhenomenon.getJSONArray("regions");
                for (int j = 0; j < jsonRegions.length(); j++) {
                    // Region description
                    JSONObject jsonRegion = (JSONObject) jsonRegions.get(j);

                    // Levels list
                    JSONArray jsonLevels = jsonRegion.getJSONArray("levels");
                    for (int k = 0; k < jsonLevels.length(); k++) {
                        // Level description
                        JSONObject jsonLevel = (JSONObject) jsonLevels.get(k);

                        Warning warning = new Warning();
                        // The phenomenon name and region are copied into every warning built from
                        // the same parent objects.
                        warning.setPhenomenon(toPhenomenonName(jsonPhenomenon.getString("phenomenon")));
                        warning.setRegion(jsonRegion.getString("region"));
                        // start and end go into Date without scaling, unlike issued_at.
                        warning.setStart(new Date(jsonLevel.getLong("start")));
                        warning.setEnd(new Date(jsonLevel.getLong("end")));
                        WarningLevel warningLevel = parseLevel(jsonLevel.getString("color"));
                        // Starting from NONE, level climbs only when a strictly higher colour
                        // appears; the colours YELLOW, RED and ORANGE in that order leave it at
                        // RED.
                        if (warningLevel.isAbove(level)) {
                            level = warningLevel;
                        }
                        warning.setLevel(warningLevel);

                        warnings.add(warning);
                    }
                }
            }

            onWarningsResponse(timestampDate, warnings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * To be implemented with real data.
     *
     * @param timestamp Time the warnings were issued
     * @param warnings Warning to show
     */
    public abstract void onWarningsResponse(Date timestamp, List<Warning> warnings);
}
