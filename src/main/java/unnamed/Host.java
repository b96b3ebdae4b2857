/*
 * Keeps a Listener, stored under the wider type Object.
 */
package unnamed;

public final class Host {
    public final Object listener;

    public Host(Listener listener) {
        this.listener = listener;
    }
}
