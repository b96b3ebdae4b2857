// Stand-in for the UI engine (Flutter's FlutterEngine). It renders nothing and runs no UI code: whoever
// holds Engine.uiSide plays the UI side, sees every call native code sends it and answers it, and can
// call any channel registered on any engine that is alive (Engine.engines).
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class Engine {
    /** The UI code's end of every channel. */
    public interface UiSide {
        void onCall(String engine, String channel, String method, Object arguments, MethodResult result);
    }

    /** Who plays the UI side; while nobody does, every call sent to it is not implemented. */
    public static volatile UiSide uiSide;
    public static final List<Engine> engines = new ArrayList<>();

    public final Context context;
    public final String name;
    public final LinkedHashMap<String, MessageChannel> channels = new LinkedHashMap<>();

    public Engine(Context context, String name) {
        this.context = context;
        this.name = name;
        synchronized (engines) {
            engines.add(this);
        }
    }

    /** The live engine with that name, or null. */
    public static Engine find(String name) {
        synchronized (engines) {
            for (Engine engine : engines) {
                if (engine.name.equals(name)) {
                    return engine;
                }
            }
        }
        return null;
    }

    public void destroy() {
        synchronized (engines) {
            engines.remove(this);
        }
    }
}
