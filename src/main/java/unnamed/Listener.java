/*
 * Callback for an event that carries an attempt number and an argument.
 */
package unnamed;

public interface Listener {
    void onEvent(int attempt, Object argument);
}
