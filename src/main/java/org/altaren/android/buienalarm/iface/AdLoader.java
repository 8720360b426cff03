package org.altaren.android.buienalarm.iface;

import java.util.HashMap;

/**
 * Loads the banner ads with the given targeting parameters.
 */
public interface AdLoader {
    void loadAdWithParameters(HashMap<String, Object> parameters);
}
