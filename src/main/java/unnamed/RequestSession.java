/*
 * One mutable flag shared by everyone who might answer the same request.
 */
package unnamed;

/** One request that is answered once: handled is set by whoever answers first. */
public final class RequestSession {
    public boolean handled;
}
