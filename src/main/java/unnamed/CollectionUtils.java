/*
 * Turns varargs into a list; Arrays.asList gives a fixed-size list backed by the array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class CollectionUtils {
    public static List asList(Object... items) {
        return Arrays.asList(items);
    }
}
