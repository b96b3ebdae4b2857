/*
 * Immutable value built by ShortcutActions.parseItem from one JSON item and read by the widget
 * rows and the tiles; a null in a String or boxed field means the item left that field out.
 */
package unnamed;

/** One control of the snapshot, as a widget item or a tile shows it. */
public final class ShortcutItem {
    public final String key;
    public final String label;
    public final String action;
    public final String icon;
    public final String stateText;
    /**
     * Null when "valor" is absent, and then the widget sends no "visto" for this item.
     */
    public final Boolean value;
    public final String message;
    public final String status;
    public final boolean enabled;
    /**
     * Milliseconds compared with System.currentTimeMillis(); null means the message never expires.
     */
    public final Long expiresAt;

    public ShortcutItem(String key, String label, String action, String icon, String stateText, Boolean value,
                        String message, String status, boolean enabled, Long expiresAt) {
        this.key = key;
        this.label = label;
        this.action = action;
        this.icon = icon;
        this.stateText = stateText;
        this.value = value;
        this.message = message;
        this.status = status;
        this.enabled = enabled;
        this.expiresAt = expiresAt;
    }

    /**
     * Only the "disponible" flag decides this, and a missing flag counts as available.
     */
    public boolean isUnavailable() {
        return !enabled;
    }
}
