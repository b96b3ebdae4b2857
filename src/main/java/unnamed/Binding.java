/*
 * A binding acts as a substitution with one entry. Folding combines just itself, lookups and
 * removals compare its key with null-safe equality, and plus hands the merge to
 * ShortcutActions.merge.
 */
package unnamed;

/** One binding, which is also the substitution that holds just it. */
public interface Binding extends Substitution {
    BindingKey getKey();

    @Override
    default Object fold(Object initial, Combiner combiner) {
        return combiner.combine(initial, this);
    }

    @Override
    default Substitution plus(Substitution other) {
        return ShortcutActions.merge(this, other);
    }

    @Override
    default Binding get(BindingKey key) {
        return ObjectUtils.areEqual(getKey(), key) ? this : null;
    }

    @Override
    default Substitution minusKey(BindingKey key) {
        // Removing its own key leaves the shared empty substitution, never null.
        return ObjectUtils.areEqual(getKey(), key) ? EmptySubstitution.INSTANCE : this;
    }
}
