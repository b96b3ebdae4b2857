// Stand-in for the UI engine's method channel (Flutter's MethodChannel): native code registers a handler
// for calls from the UI side, and sends calls to the UI side with send().
package unnamed;

public final class MessageChannel {
    public final Engine engine;
    public final String name;
    /** The channel that carries calls to the UI side: a channel made on an engine is its own. */
    public Object peer = this;
    public MethodCallHandler handler;

    public MessageChannel(Engine engine, String name) {
        this.engine = engine;
        this.name = name;
        engine.channels.put(name, this);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    /** Sends a call to the UI side; callback, when given, gets its answer. */
    public void send(String method, Object arguments, MethodResult callback) {
        MethodResult result = callback != null ? callback : new MethodResult() {
            public void success(Object value) {}
            public void error(String code, String message, Object details) {}
            public void notImplemented() {}
        };
        Engine.UiSide ui = Engine.uiSide;
        if (ui == null) {
            result.notImplemented();
        } else {
            // The UI side may answer before send returns, where the library's channel answers
            // asynchronously.
            ui.onCall(engine.name, name, method, arguments, result);
        }
    }

    /** A call from the UI side: the registered handler answers it. */
    public void call(String method, Object arguments, MethodResult result) {
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (Exception e) {
            // details stay null, where the library sends the stack trace.
            result.error("error", String.valueOf(e), null);
        }
    }
}
