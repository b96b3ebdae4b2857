/*
 * Every request goes through one Dispatcher, made on first use and kept in Dispatcher.current;
 * sync is dispatch with a "refrescar" request and no arguments.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Brings the shortcuts up to date, and acts on controls, through the UI side's background engine. */
public abstract class ShortcutSync {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /** Asks the UI side to paint the snapshot again; then everything redraws and completion runs. */
    public static void sync(Context context, Task completion) {
        dispatch(context, new Request("refrescar", null, completion));
    }

    public static void dispatch(Context context, Request request) {
        if (Dispatcher.current == null) {
            // The application context is stored because Dispatcher.current is static and would
            // otherwise keep the caller's context alive.
            Dispatcher.current = new Dispatcher(context.getApplicationContext());
        }
        // run() is called directly, so the runnable starts on the caller's thread.
        new ActionRunnable(0, Dispatcher.current, request).run();
    }
}
