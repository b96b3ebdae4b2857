/*
 * Calls a named public method with no arguments by reflection. Any failure, such as a null target,
 * a missing method or the method throwing, yields the fallback.
 */
package unnamed;

public abstract class ReflectionHelper {
    /** What target's public no-argument method gives, or fallback when it can't be called. */
    public static Object invokeOrDefault(Object target, String methodName, Object fallback) {
        try {
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (Exception e) {
            return fallback;
        }
    }
}
