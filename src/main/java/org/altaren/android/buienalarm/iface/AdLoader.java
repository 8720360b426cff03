package org.altaren.android.buienalarm.iface;

import java.util.HashMap;

/**
 * Loads a banner with the given targeting parameters.
 */
public interface AdLoader {
    void loadAdWithParameters(HashMap<String, Object> parameters);
}
