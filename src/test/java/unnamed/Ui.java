/*
 * Drives MainActivity's engine channels the way the UI side would, advancing the main looper until
 * an answer arrives.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvedex.oneiot.MainActivity;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;

/** Plays the UI side in tests: calls the app's channels and waits for the answers. */
final class Ui {
    /**
     * Returned for notImplemented and kept apart from any value a method could answer.
     */
    static final String NOT_IMPLEMENTED = "no implementado";

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The answer to method on the named channel: its value, "error:" and the code, or NOT_IMPLEMENTED. */
    static Object call(MainActivity activity, String channel, String method, Object arguments) {
        // A one-element array tells a null success apart from no answer yet, and the atomic
        // reference carries it across threads.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        activity.engine.channels.get(channel).call(method, arguments, new MethodResult() {
            public void success(Object value) { answer.set(new Object[] {value}); }
            public void error(String code, String message, Object details) { answer.set(new Object[] {"error:" + code}); }
            public void notImplemented() { answer.set(new Object[] {NOT_IMPLEMENTED}); }
        });
        // Polls up to 500 steps of 100 ms, which is 50 s of looper time, then gives up and returns
        // null.
        for (int i = 0; answer.get() == null && i < 500; i++) {
            idle(100);
        }
        return answer.get() == null ? null : answer.get()[0];
    }

    /** Runs what the main looper has due in the next ms, giving worker threads a moment too. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException and a
     * non-String key throws ClassCastException; insertion order is kept.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
