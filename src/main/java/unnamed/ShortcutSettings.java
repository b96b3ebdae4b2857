/*
 * Immutable snapshot read by updateWidget; the two lists are stored as the references given.
 */
package unnamed;

import java.util.List;

/** The snapshot the UI side paints: signed in, controls, widget items, the three tile slots and its time. */
public final class ShortcutSettings {
    public final boolean enabled;
    public final boolean hasControls;
    public final String textMode;
    public final long lastRefresh;
    /**
     * updateWidget casts every element to ShortcutItem, so nothing else may go in here.
     */
    public final List controls;
    public final List items;

    public ShortcutSettings(boolean enabled, boolean hasControls, String textMode, long lastRefresh, List controls, List items) {
        this.enabled = enabled;
        this.hasControls = hasControls;
        this.textMode = textMode;
        this.lastRefresh = lastRefresh;
        this.controls = controls;
        this.items = items;
    }
}
