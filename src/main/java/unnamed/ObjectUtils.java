/*
 * Small helpers for equality, hash capacity and ranges.
 */
package unnamed;

import java.util.Objects;

public abstract class ObjectUtils {
    /** Null-safe equality. */
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** A hash capacity that holds n entries at the default load factor without rehashing. */
    public static int capacityFor(int n) {
        // Below 3, one extra slot is enough; 6 entries give 6 / 0.75 + 1 = 9.
        return n < 3 ? n + 1 : (int) (n / 0.75F + 1.0F);
    }

    public static IntRange range(int start, int endExclusive) {
        return new IntRange(start, endExclusive);
    }
}
