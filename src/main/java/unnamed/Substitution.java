/*
 * Implementations hold bindings keyed by BindingKey; ShortcutActions.merge combines two of them
 * through fold.
 */
package unnamed;

/** A set of bindings, at most one per key. */
public interface Substitution {
    Object fold(Object initial, Combiner combiner);

    Substitution plus(Substitution other);

    Binding get(BindingKey key);

    Substitution minusKey(BindingKey key);
}
