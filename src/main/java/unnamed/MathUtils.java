/*
 * Clamps a float into min..max; for example, 1.5 with 0..1 gives 1.
 */
package unnamed;

public abstract class MathUtils {
    public static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }
}
