// The start: MainActivity under Robolectric, which stands in for the host, with this class playing the UI
// side from a file (-Dllamadas=FILE). Each line "channel method [JSON arguments]" calls that channel of
// the running app and prints the answer (=>); "responder channel method JSON" sets what the UI side
// answers when native code calls it. Every call native code sends to the UI side is printed (<-).
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvedex.oneiot.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmNetwork.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Canned UI answers keyed by "channel method" and filled by responder lines; a later line
        // for the same pair replaces the earlier one.
        Map<String, Object> answers = new HashMap<>();
        // Set before the activity is built, so calls that native code sends while starting up
        // already reach this handler.
        Engine.uiSide = (engine, channel, method, arguments, result) -> {
            System.out.println("<- [" + engine + "] " + channel + " " + method + " " + json(arguments));
            if (answers.containsKey(channel + " " + method)) {
                result.success(answers.get(channel + " " + method));
            } else {
                result.notImplemented();
            }
        };
        // setup() runs onCreate, where BaseActivity makes the engine and its teclas channel before
        // configureEngine registers the app's channels.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("llamadas")))) {
            // At most three parts, so the JSON arguments keep their spaces; a blank line leaves
            // one empty part and is skipped below.
            String[] part = line.trim().split("\\s+", 3);
            if (part[0].isEmpty() || part[0].startsWith("#")) {
                continue;
            }
            if (part[0].equals("responder")) {
                // Here part[2] is "method JSON": a line "responder luces estado {"on":true}"
                // stores the key "luces estado".
                String[] answer = part[2].split("\\s+", 2);
                Object value = new JSONTokener(answer[1]).nextValue();
                // Answers on teclas keep the JSONTokener value, such as a JSONObject; all others
                // become maps and lists through plain.
                answers.put(part[1] + " " + answer[0], part[1].equals("teclas") ? value : plain(value));
                continue;
            }
            System.out.println(line.trim());
            List<String> said = new ArrayList<>();
            MethodResult result = new MethodResult() {
                public void success(Object value) { said.add("=> " + json(value)); }
                public void error(String code, String message, Object details) { said.add("=> error " + code + ": " + message); }
                public void notImplemented() { said.add("=> no implementado"); }
            };
            // An unknown channel name gives null here, and the run stops with a
            // NullPointerException; a line without a third part passes null arguments.
            activity.engine.channels.get(part[0]).call(part[1], part.length > 2 ? plain(new JSONTokener(part[2]).nextValue()) : null, result);
            // Some answers come later: from the main looper, or from a worker thread through it.
            for (int i = 0; said.isEmpty() && i < 300; i++) {
                // Up to 300 rounds of 100 ms of looper time and 10 ms of real sleep pass before
                // the call counts as unanswered; the sleep gives worker threads time to post.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            // Only the first answer is printed, even if the result was answered more than once.
            System.out.println(said.isEmpty() ? "=> (sin respuesta)" : said.get(0));
        }
    }

    /** JSON objects and arrays as the maps and lists that a method channel carries. */
    static Object plain(Object value) throws Exception {
        // Recursive: {"a":[1,null]} becomes a map with a -> [1, null], because JSONObject.NULL
        // turns into null at the leaves.
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static String json(Object value) {
        // The array lets a bare string or number be written as JSON too, and then the brackets are
        // cut off: a string prints with its quotes.
        String text = new JSONArray().put(JSONObject.wrap(value)).toString();
        return text.substring(1, text.length() - 1);
    }
}
