/*
 * A singleton: the private constructor leaves INSTANCE as the only value.
 */
package unnamed;

/** The value of a task that has nothing to give back. */
public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
