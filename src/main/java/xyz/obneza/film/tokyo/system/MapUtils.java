/*
 * Map lookup that falls back to the default only when the key is absent, not when it maps to null.
 */
package xyz.obneza.film.tokyo.system;

import java.util.HashMap;

public final class MapUtils {
    public static <K, V> V getOrDefault(HashMap<K, V> map, K key, V defaultValue) {
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            return defaultValue;
        }
    }
}
