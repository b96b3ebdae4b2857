/*
 * Bounds-checked list access: an index of -1 or of size gives null rather than throwing
 * IndexOutOfBoundsException.
 */
package unnamed;

import java.util.List;

public abstract class ListUtils {
    /** The item at i, or null when i is out of range. */
    public static Object getItemAt(List list, int i) {
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }
}
