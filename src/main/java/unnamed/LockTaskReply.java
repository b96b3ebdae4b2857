/*
 * Runnable that answers its result with the map ScreenLockState.describe builds, so the state is
 * read when the runnable runs, not when it is posted.
 */
package unnamed;

/** Answers "fijar" (kind 0) or "refijar" (kind 1) with the wall's state once the system has settled. */
public final class LockTaskReply implements Runnable {
    public final MethodResult result;
    public final ScreenLockState state;
    public final int kind;

    public LockTaskReply(MethodResult result, ScreenLockState state, int kind) {
        this.result = result;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        result.success(state.describe());
    }
}
