/*
 * Task that asks its tile to redraw itself when called, and returns Unit.INSTANCE as its result.
 */
package unnamed;

/** Redraws a tile once its sync (kind 0) or its action (kind 1) is over. */
public final class ActionCallback implements Task {
    public final ShortcutTileService tile;
    public final int kind;

    public ActionCallback(ShortcutTileService tile, int kind) {
        this.tile = tile;
        this.kind = kind;
    }

    @Override
    public Object call() {
        tile.updateTile();
        return Unit.INSTANCE;
    }
}
