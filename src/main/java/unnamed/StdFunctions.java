/*
 * Small helpers: a map built from key-value pairs, and an int clamp.
 */
package unnamed;

import java.util.LinkedHashMap;

public abstract class StdFunctions {
    /** The pairs as a map, in the order given. */
    public static LinkedHashMap mapOf(KeyValue[] pairs) {
        LinkedHashMap map = new LinkedHashMap(ObjectUtils.capacityFor(pairs.length));
        for (KeyValue pair : pairs) {
            // A repeated key keeps its first position but takes the later value.
            map.put(pair.key, pair.value);
        }
        return map;
    }

    public static int coerceIn(int value, int min, int max) {
        // Example: coerceIn(15, 0, 10) gives 10, and coerceIn(-3, 0, 10) gives 0.
        return value < min ? min : value > max ? max : value;
    }
}
