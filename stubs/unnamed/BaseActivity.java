// Stand-in for the UI engine's activity (Flutter's FlutterActivity): onCreate makes the engine and hands
// it to configureEngine; key events go to the UI side first, and come back to Android when it does not
// handle them.
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
    public Engine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new Engine(this, "principal");
        new MessageChannel(engine, "teclas");
        // No content view is set, so nothing shows, where the library's activity puts its
        // rendering view on screen.
        configureEngine(engine);
    }

    /** Where the activity registers its channels on the engine. */
    public void configureEngine(Engine engine) {}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown");
            message.put("keyCode", event.getKeyCode());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        KeyEventCallback callback = handled -> {
            if (!handled) {
                super.dispatchKeyEvent(event);
            }
        };
        ReplyHandler reply = new ChannelRouter(2, new ChannelRouter(3, callback));
        engine.channels.get("teclas").send("tecla", message, new MethodResult() {
            public void success(Object value) { reply.onReply(value); }
            public void error(String code, String text, Object details) { reply.onReply(null); }
            public void notImplemented() { reply.onReply(null); }
        });
        return true;
    }
}
