/*
 * Immutable linked substitution. Each node holds one binding ahead of a rest that is either
 * another node or a single binding. Lookups, removal and folding walk from the outermost node
 * inward. Equality ignores order: two chains are equal when they have the same length and every
 * binding of one is found in the other. Merging is handed to ShortcutActions.merge.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

public final class SubstitutionChain implements Substitution, Serializable {
  public final Substitution rest;
  public final Binding binding;

  public SubstitutionChain(Binding binding, Substitution rest) {
    Objects.requireNonNull(rest);
    this.rest = rest;
    this.binding = binding;
  }

  @Override
  public final Object fold(Object obj, Combiner combiner) {
    // The rest is folded first, so the innermost binding is combined first and this node's binding
    // last.
    return combiner.combine(this.rest.fold(obj, combiner), this.binding);
  }

  @Override
  public final Substitution plus(Substitution other) {
    return ShortcutActions.merge(this, other);
  }

  @Override
  public final Binding get(BindingKey key) {
    // Walks the chain iteratively from the outermost node and returns the first binding that
    // answers for the key. The tail answers last.
    SubstitutionChain node = this;
    Objects.requireNonNull(key);
    while (true) {
      Binding found = node.binding.get(key);
      if (found != null) {
        return found;
      }
      Substitution next = node.rest;
      if (!(next instanceof SubstitutionChain)) {
        return next.get(key);
      }
      node = (SubstitutionChain) next;
    }
  }

  @Override
  public final boolean equals(Object obj) {
    boolean matches;
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SubstitutionChain)) {
      return false;
    }
    SubstitutionChain other = (SubstitutionChain) obj;
    SubstitutionChain otherNode = other;
    // Counting starts at 2 because a node holds its own binding plus at least one in the tail, and
    // each further node adds one. Example: node(a, node(b, c)) gives 3.
    int otherSize = 2;
    while (true) {
      Substitution otherRest = otherNode.rest;
      if (!(otherRest instanceof SubstitutionChain)) {
        otherRest = null;
      }
      otherNode = (SubstitutionChain) otherRest;
      if (otherNode != null) {
        otherSize++;
      } else {
        SubstitutionChain thisNode = this;
        int thisSize = 2;
        while (true) {
          Substitution thisRest = thisNode.rest;
          if (!(thisRest instanceof SubstitutionChain)) {
            thisRest = null;
          }
          thisNode = (SubstitutionChain) thisRest;
          if (thisNode != null) {
            thisSize++;
          } else if (otherSize != thisSize) {
            return false;
          } else {
            // Same length: every binding of this chain must be found in the other one
            SubstitutionChain s = this;
            while (true) {
              // Both chains have the same length, so finding each binding of this chain in the
              // other makes them equal regardless of order.
              if (ObjectUtils.areEqual(other.get(s.binding.getKey()), s.binding)) {
                Substitution next = s.rest;
                if (!(next instanceof SubstitutionChain)) {
                  // The tail is treated as a single binding and checked the same way.
                  Binding last = (Binding) next;
                  matches = ObjectUtils.areEqual(other.get(last.getKey()), last);
                  break;
                }
                s = (SubstitutionChain) next;
              } else {
                matches = false;
                break;
              }
            }
            return matches;
          }
        }
      }
    }
  }

  @Override
  public final Substitution minusKey(BindingKey key) {
    Objects.requireNonNull(key);
    // When this node's binding matches the key, dropping the node leaves the rest unchanged.
    if (this.binding.get(key) != null) {
      return this.rest;
    }
    Substitution reduced = this.rest.minusKey(key);
    // Unchanged rest returns this node. A rest reduced to empty leaves only this binding.
    // Otherwise a new node is built.
    return reduced == this.rest ? this : reduced == EmptySubstitution.INSTANCE ? this.binding : new SubstitutionChain(this.binding, reduced);
  }

  @Override
  public final int hashCode() {
    // The sum of the parts, so the same bindings in a different nesting can give the same hash.
    return this.binding.hashCode() + this.rest.hashCode();
  }

  public final String toString() {
    // Folds every binding into one string with a BindingJoiner and wraps it in brackets.
    return "[" + ((String) fold("", new BindingJoiner(0))) + "]";
  }
}
