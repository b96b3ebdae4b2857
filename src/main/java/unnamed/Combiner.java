/*
 * One folding step: it takes the value so far and a binding, and returns the next value.
 */
package unnamed;

public interface Combiner {
    Object combine(Object accumulated, Binding binding);
}
