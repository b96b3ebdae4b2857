/*
 * Joins prefix and value by string concatenation, so a null value appears as "null".
 */
package unnamed;

public abstract class StringFormatter {
    public static String format(String prefix, Object value) {
        return prefix + value;
    }
}
