// Stand-in for the UI engine's key event response handler (Flutter's KeyEventChannel.EventResponseHandler).
package unnamed;

public interface KeyEventCallback {
    void handled(boolean handled);
}
