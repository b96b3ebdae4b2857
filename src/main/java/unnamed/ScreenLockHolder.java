/*
 * Lazy holder: get calls the task the first time the value is needed.
 */
package unnamed;

/** Makes its value with the task the first time it is asked for, and keeps it. */
public final class ScreenLockHolder {
    public final Task task;
    private Object value;

    public ScreenLockHolder(Task task) {
        this.task = task;
    }

    public Object get() {
        // A task that returns null is called again on every get, since null means the value is not
        // made yet.
        if (value == null) {
            value = task.call();
        }
        return value;
    }
}
