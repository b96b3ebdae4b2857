// Stand-in for the UI engine's method call result (Flutter's MethodChannel.Result): the one answer to a call.
package unnamed;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
