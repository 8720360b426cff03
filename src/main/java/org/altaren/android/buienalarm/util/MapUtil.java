/*
 * Reorders a map's entries by descending value into a new insertion-ordered map, leaving the input
 * map untouched.
 */
package org.altaren.android.buienalarm.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtil {

    /**
     * Returns a copy ordered by value, highest first.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        // Comparing b against a reverses natural order; the sort is stable, so equal values keep
        // the input's iteration order.
        Collections.sort(entries, (a, b) -> b.getValue().compareTo(a.getValue()));
        Map<K, V> sorted = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
