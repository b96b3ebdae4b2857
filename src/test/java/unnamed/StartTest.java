/*
 * Checks three things on the activity's method channels under Robolectric: unknown methods on each
 * channel, which links may be opened, and that key events are offered to the UI side before
 * Android handles them. Each test launches MainActivity and talks to it through Ui.call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.syvedex.oneiot.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * keyEventsGoToTheUiSideFirst installs its own uiSide, so it is cleared for later tests.
     */
    @After
    public void tearDown() {
        Engine.uiSide = null;
    }

    @Test
    public void everyChannelAnswersAndUnknownMethodsAreNotImplemented() {
        MainActivity activity = Ui.launch();
        // Every listed channel answers an unknown method with notImplemented, while the links
        // channel answers false.
        for (String channel : new String[] {"oneiot/actualizacion", "oneiot/atajos", "oneiot/pared", "oneiot/equipo", "oneiot/red"}) {
            assertEquals(channel, Ui.NOT_IMPLEMENTED, Ui.call(activity, channel, "noExiste", null));
        }
        assertEquals(Boolean.FALSE, Ui.call(activity, "oneiot/enlaces", "noExiste", null));
    }

    @Test
    public void linksOpenOnlyHttpsAndLocalAddresses() {
        MainActivity activity = Ui.launch();
        // Allowed: https, and plain http only to hosts in the private ranges starting 10, 172.16
        // and 192.168, or ending in .local. Each allowed link opens a browsable VIEW intent with
        // the same URL.
        for (String url : new String[] {"https://example.org/a", "http://10.1.2.3/", "http://172.16.0.9/x", "http://192.168.1.7/", "http://casa.local/"}) {
            assertEquals(url, Boolean.TRUE, Ui.call(activity, "oneiot/enlaces", "abrir", Ui.map("url", url)));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals(url, started.getDataString());
        }
        // Refused: a public address, 172.32 (past the 172.16 to 172.31 range), an address ending
        // in a dot, another scheme, and null.
        for (String url : new String[] {"http://8.8.8.8/", "http://172.32.0.1/", "http://192.168.1./", "ftp://10.0.0.1/", null}) {
            assertEquals(url, Boolean.FALSE, Ui.call(activity, "oneiot/enlaces", "abrir", Ui.map("url", url)));
        }
        assertEquals(Boolean.FALSE, Ui.call(activity, "oneiot/enlaces", "otro", Ui.map("url", "https://example.org/")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keyEventsGoToTheUiSideFirst() throws Exception {
        MainActivity activity = Ui.launch();
        List<Object> sent = new ArrayList<>();
        // Held in an array so the stub reads whichever reply is current at each call; the first
        // reply marks the key handled.
        Object[] reply = {new JSONObject().put("handled", true)};
        Engine.uiSide = (engine, channel, method, arguments, result) -> {
            sent.add(arguments);
            result.success(reply[0]);
        };
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The key reaches the UI side as JSON with type keydown, and a handled reply keeps back
        // from finishing the activity.
        assertEquals("keydown", ((JSONObject) sent.get(0)).getString("type"));
        assertFalse(activity.isFinishing());
        // Not handled there: Android gets the key back, and back finishes the activity.
        reply[0] = new JSONObject();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
