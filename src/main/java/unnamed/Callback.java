/*
 * Runnable whose action depends on kind; owner and arg are cast to the types that kind needs.
 */
package unnamed;

import android.content.BroadcastReceiver;

/**
 * Kind 0 acts on a tile's item (owner the tile, arg the item); kind 3 finishes a broadcast (arg) once
 * for its RequestSession (owner).
 */
public final class Callback implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public Callback(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        // Every kind except 0 takes the broadcast path, so kind 3 lands in default.
        switch (kind) {
            case 0:
                ((ShortcutTileService) owner).performAction((ShortcutItem) arg);
                return;
            default:
                RequestSession session = (RequestSession) owner;
                // Checking and then setting handled means a second run, or another path that has
                // already answered, does not finish the PendingResult again, which would throw.
                if (!session.handled) {
                    session.handled = true;
                    ((BroadcastReceiver.PendingResult) arg).finish();
                }
        }
    }
}
