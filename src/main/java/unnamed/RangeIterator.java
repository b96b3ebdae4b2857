/*
 * Walks from start up to end one step at a time. hasNext is updated after each step, so asking it
 * needs no comparison.
 */
package unnamed;

import java.util.Iterator;

public final class RangeIterator implements Iterator<Integer> {
    public boolean hasNext;
    private int next;
    private final int end;

    public RangeIterator(int start, int end) {
        this.next = start;
        this.end = end;
        // A start at or past end gives an empty walk, as in 3..3.
        this.hasNext = start < end;
    }

    public int nextInt() {
        int value = next++;
        hasNext = next < end;
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
