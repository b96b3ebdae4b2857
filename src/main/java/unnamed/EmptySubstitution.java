/*
 * The substitution with no bindings. Folding returns the start value untouched, lookups give null,
 * and removal and plus change nothing. The private constructor keeps INSTANCE the only one, so
 * comparing with == works.
 */
package unnamed;

public final class EmptySubstitution implements Substitution {
    public static final EmptySubstitution INSTANCE = new EmptySubstitution();

    private EmptySubstitution() {
    }

    @Override
    public Object fold(Object initial, Combiner combiner) {
        return initial;
    }

    @Override
    public Substitution plus(Substitution other) {
        return other;
    }

    @Override
    public Binding get(BindingKey key) {
        return null;
    }

    @Override
    public Substitution minusKey(BindingKey key) {
        return this;
    }
}
