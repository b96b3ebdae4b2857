// Stand-in for the UI engine's method call (Flutter's MethodCall): a method name and its arguments.
package unnamed;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a map, else null. */
    public Object argument(String key) {
        // Arguments that are not a map give null here, where the library throws
        // ClassCastException.
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
