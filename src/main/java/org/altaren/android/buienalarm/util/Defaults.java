/*
 * Provides a lazily created, shared and mutable map of default setting values, seeded with
 * "use_my_location" set to true. Any put by a caller changes it for every other caller.
 */
package org.altaren.android.buienalarm.util;

import java.util.HashMap;

public class Defaults extends HashMap<String, Object> {
    private static Defaults instance;

    protected Defaults() {
        put("use_my_location", true);
    }

    public static Defaults getDefaults() {
        if (instance == null) {
            instance = new Defaults();
        }
        return instance;
    }
}
