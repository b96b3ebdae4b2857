/*
 * Counts an IntRange's elements, giving 0 when end is not above start, as in 5..3.
 */
package unnamed;

public abstract class CollectionSizes {
    public static int sizeOf(IntRange range) {
        return Math.max(0, range.end - range.start);
    }
}
