// Stand-in for the UI engine (Flutter's FlutterEngine). It renders nothing and runs no UI code: whoever
// holds Engine.uiSide plays the UI side, sees every call native code sends it and answers it, and can
// call any channel registered on an engine (Engine.channels).
package unnamed;

import android.content.Context;

import java.util.LinkedHashMap;

public final class Engine {
    /** The UI code's end of every channel. */
    public interface UiSide {
        void onCall(String engine, String channel, String method, Object arguments, MethodResult result);
    }

    /** Who plays the UI side; while nobody does, every call sent to it is not implemented. */
    public static volatile UiSide uiSide;

    public final String name;
    public final LinkedHashMap<String, MessageChannel> channels = new LinkedHashMap<>();

    /**
     * context is ignored, where the library's engine uses it to load and start its runtime.
     */
    public Engine(Context context, String name) {
        this.name = name;
    }
}
