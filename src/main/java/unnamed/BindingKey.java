/*
 * Marker type for the keys that substitutions use to look up bindings.
 */
package unnamed;

public interface BindingKey {
}
