/*
 * Turns app features on or off based on a build target that is resolved once, from "drops", when
 * the class loads.
 */
package org.altaren.android.buienalarm.util;

public class FeatureSwitch {

    /**
     * Any identifier that matches no constant resolves to UNKNOWN, which turns off every feature
     * that checks for a specific target.
     */
    public static final BuildTarget currentTarget = BuildTarget.getBuildTarget("drops");

    public static boolean isWeatherForecastEnabled() {
        // Returns true for both named targets, so it is enabled for DROPS.
        return (currentTarget == BuildTarget.BUIENALARM || currentTarget == BuildTarget.DROPS);
    }

    public static boolean areNewSubscriptionsEnabled()
    {
        return false;
    }

    public static boolean areWarningsEnabled() {
        return (currentTarget == BuildTarget.BUIENALARM && false);
    }

    public static boolean shouldDisplayNetherlandsAndBelgiumOnly() {
        // Returns true only for BUIENALARM, so it is false under DROPS.
        return (currentTarget == BuildTarget.BUIENALARM);
    }

    public enum BuildTarget {
        BUIENALARM("buienalarm"),
        DROPS("drops"),
        UNKNOWN("unknown");

        private String appIdentifier;

        BuildTarget(String appIdentifier) {
            this.appIdentifier = appIdentifier;
        }

        /**
         * Matches without regard to case, so "Drops" gives DROPS. An unmatched identifier gives
         * UNKNOWN.
         */
        public static BuildTarget getBuildTarget(String appIdentifier) {
            for (BuildTarget target : values()) {
                if (target.getAppIdentifier().equalsIgnoreCase(appIdentifier)) {
                    return target;
                }
            }

            return UNKNOWN;
        }

        public String getAppIdentifier() {
            return appIdentifier;
        }

        @Override
        public String toString() {
            // Upper-cases only the first letter, so "buienalarm" becomes "Buienalarm". An empty
            // identifier would throw here.
            return appIdentifier.substring(0, 1).toUpperCase() + appIdentifier.substring(1);
        }
    }
}
