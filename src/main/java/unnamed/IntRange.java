/*
 * Half-open range of ints, walked by RangeIterator; an end at or below start gives no items, and
 * CollectionSizes counts it the same way.
 */
package unnamed;

import java.util.Iterator;

/** The ints from start up to, not including, end. */
public final class IntRange implements Iterable<Integer> {
    public final int start;
    public final int end;

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new RangeIterator(start, end);
    }
}
