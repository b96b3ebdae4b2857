/*
 * Immutable record of a request's method name, its data and a completion task, which may be null;
 * Continuation then skips it.
 */
package unnamed;

/** A request to the UI side's background engine, and the task that runs once it is over. */
public final class Request {
    public final String name;
    public final Object data;
    public final Task completion;

    public Request(String name, Object data, Task completion) {
        this.name = name;
        this.data = data;
        this.completion = completion;
    }
}
