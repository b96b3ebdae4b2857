/*
 * A Runnable whose kind picks the work and whose owner is cast to the type that work needs, so a
 * mismatched owner fails with ClassCastException at run time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.syvedex.oneiot.MainActivity;

/** Kind 1 redraws a tile (owner); kind 7 brings MainActivity back while the wall is on (owner its ScreenLockState). */
public final class TileRefresher implements Runnable {
    public final int kind;
    public final Object owner;

    public TileRefresher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((ShortcutTileService) owner).updateTile();
                return;
            // Every kind other than 1 takes this branch, not only 7.
            default:
                Context context = ((ScreenLockState) owner).context;
                // The "activa" flag defaults to false, so nothing starts until it has been written
                // as true.
                if (context.getSharedPreferences("oneiot_pared", Context.MODE_PRIVATE).getBoolean("activa", false)) {
                    // NEW_TASK is needed to start an activity from a non-activity context;
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // a new one.
                    context.startActivity(new Intent(context, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
        }
    }
}
