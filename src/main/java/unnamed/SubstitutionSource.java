/*
 * Anything that can hand out its current Substitution.
 */
package unnamed;

public interface SubstitutionSource {
  Substitution getSubstitution();
}
