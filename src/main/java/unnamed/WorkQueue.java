/*
 * Holds only a kind number, fixed at construction.
 */
package unnamed;

public final class WorkQueue {
    public final int kind;

    public WorkQueue(int kind) {
        this.kind = kind;
    }
}
