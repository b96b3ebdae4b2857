/*
 * Combiner used by substitution folds, with one of two behaviours chosen by kind.
 */
package unnamed;

/**
 * Folding step by kind. Kind 0 joins the bindings' text with ", "; kind 1 adds a binding to a
 * substitution, in place of the one it held for the same key.
 */
public final class BindingJoiner implements Combiner {
    public final int kind;

    public BindingJoiner(int kind) {
        this.kind = kind;
    }

    @Override
    public Object combine(Object accumulated, Binding binding) {
        switch (kind) {
            case 0:
                String text = (String) accumulated;
                // The first binding is written alone, so the result has no leading separator;
                // folding a and then b from "" gives "a, b".
                return text.isEmpty() ? String.valueOf(binding) : text + ", " + binding;
            default:
                // Any kind other than 0 comes here. Dropping the key first makes a later binding
                // for that key replace the earlier one rather than sit beside it.
                Substitution rest = ((Substitution) accumulated).minusKey(binding.getKey());
                return rest == EmptySubstitution.INSTANCE ? binding : new SubstitutionChain(binding, rest);
        }
    }
}
