/*
 * Runnable that carries one of two jobs chosen by its constructor. The Host form passes the stored
 * retry count and argument to the host's listener. The Dispatcher form re-dispatches a request's
 * name and data through a dispatcher's parent, attaching a Continuation whose count is one higher.
 */
package unnamed;

import android.os.Handler;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object argument;
    public final int retries;

    public ActionRunnable(int retries, Dispatcher dispatcher, Request request) {
        this.mode = 1;
        this.owner = dispatcher;
        this.argument = request;
        this.retries = retries;
    }

    public ActionRunnable(Host host, int retries, Object argument) {
        this.mode = 0;
        this.owner = host;
        this.retries = retries;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int currentMode = this.mode;
        int attempt = this.retries;
        Object arg = this.argument;
        Object target = this.owner;
        switch (currentMode) {
            case 0:
                ((Listener) ((Host) target).listener).onEvent(attempt, arg);
                return;
            default:
                Dispatcher dispatcher = (Dispatcher) target;
                Request request = (Request) arg;
                Handler handler = ShortcutSync.handler;
                Dispatcher activeDispatcher = dispatcher;
                // A non-null static Dispatcher.current replaces the dispatcher given at
                // construction, both as the one whose parent dispatches and as the one handed to
                // the Continuation.
                Dispatcher currentDispatcher = Dispatcher.current;
                if (currentDispatcher != null) {
                    activeDispatcher = currentDispatcher;
                }
                ((Dispatcher) activeDispatcher.parent).dispatch(request.name, request.data, new Continuation(attempt + 1, activeDispatcher, request));
                return;
        }
    }
}
