/*
 * Immutable holder of a control's value, message and expiry time; all three are boxed, so each may
 * be null.
 */
package unnamed;

/** A control's short-lived state, laid over the snapshot until expiresAt (ms since the epoch). */
public final class CachedState {
    public final Boolean value;
    public final String message;
    public final Long expiresAt;

    public CachedState(Boolean value, String message, Long expiresAt) {
        this.value = value;
        this.message = message;
        this.expiresAt = expiresAt;
    }
}
