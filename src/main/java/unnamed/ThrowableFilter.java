/*
 * Filter specialised to Throwables: accepts reports whether a given one passes.
 */
package unnamed;

public interface ThrowableFilter extends Filter {
    boolean accepts(Throwable t);
}
