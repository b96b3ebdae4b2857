/*
 * Plain holder whose two fields are fixed at construction; it has no behaviour of its own.
 */
package unnamed;

import android.content.Context;

/** What the shortcuts channel works with: a context, and the task that "listo" runs. */
public final class ShortcutContext {
    public final Context context;
    public final Task task;

    public ShortcutContext(Context context, Task task) {
        this.context = context;
        this.task = task;
    }
}
