/*
 * Exercises the app's wall mode under Robolectric. Four conditions drive it: a stored on switch
 * and a wish to pin, both kept in the oneiot_pared preferences, plus the lock task state and the
 * overlay permission. Together they decide the window flags, pinning, and whether the app brings
 * itself back after the user leaves or after boot. put sets all four at once and returns the
 * estado map the app should report for them. Calls go through the pared channel, and several
 * answers are timed against the looper clock, which Ui.call advances in steps.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Ui.call;
import static unnamed.Ui.idle;
import static unnamed.Ui.map;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;

import com.syvedex.oneiot.ArranqueDeLaPared;
import com.syvedex.oneiot.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class WallTest {
    static final String P = "oneiot/pared";
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences pref = app.getSharedPreferences("oneiot_pared", 0);

    /**
     * The map estado should answer for the four given facts.
     */
    static Object st(boolean a, boolean f, boolean q, boolean p) {
        return map("activa", a, "fijada", f, "quiereFijar", q, "puedeAbrirse", p);
    }

    /**
     * activa and quiereFijar live in preferences, fijada in the lock task state and puedeAbrirse
     * in the overlay permission; the return value is what estado should report afterwards.
     */
    Object put(boolean a, boolean f, boolean q, boolean p) {
        pref.edit().putBoolean("activa", a).putBoolean("quiereFijar", q).commit();
        shadowOf(app.getSystemService(ActivityManager.class)).setLockTaskModeState(f ? 2 : 0); // PINNED : NONE
        ShadowSettings.setCanDrawOverlays(p);
        return st(a, f, q, p);
    }

    static final int WALL = 128 | 524288; // FLAG_KEEP_SCREEN_ON | FLAG_SHOW_WHEN_LOCKED

    static int wallFlags(MainActivity a) {
        return a.getWindow().getAttributes().flags & WALL;
    }

    /**
     * Takes the next activity the application started, so each call consumes one; gives null when
     * there is none.
     */
    String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    static Object after400(MainActivity a, String method) {
        // Exactly four idle steps means the answer arrived between 300 and 400 ms after the call.
        long t = SystemClock.uptimeMillis();
        Object got = call(a, P, method, null);
        assertEquals(400, SystemClock.uptimeMillis() - t); // Ui.call idles in 100 ms steps
        return got;
    }

    @Test
    public void estado() {
        MainActivity a = Ui.launch();
        // Three combinations, with each fact both true and false at least once.
        for (boolean[] s : new boolean[][] {{true, true, false, false}, {true, false, true, false}, {false, true, true, true}}) {
            assertEquals(put(s[0], s[1], s[2], s[3]), call(a, P, "estado", null));
        }
    }

    @Test
    public void brilloIsClamped() {
        MainActivity a = Ui.launch();
        // 0.5 is kept, 0 is raised to 0.01 and 3 is capped at 1; a missing or negative value gives
        // -1, which the window treats as no brightness override.
        for (Object[] c : new Object[][] {{0.5, 0.5f}, {null, -1f}, {0.0, 0.01f}, {3.0, 1f}, {-0.2, -1f}}) {
            call(a, P, "brillo", map("valor", c[0]));
            assertEquals((float) c[1], a.getWindow().getAttributes().screenBrightness, 0f);
        }
    }

    @Test
    public void ponerStoresTheWall() {
        MainActivity a = Ui.launch();
        put(false, false, true, false);
        // Turning the wall on stores activa and quiereFijar and sets both window flags; turning it
        // off clears all three.
        call(a, P, "poner", map("activa", true));
        assertTrue(pref.getBoolean("activa", false) && pref.getBoolean("quiereFijar", false) && wallFlags(a) == WALL);
        call(a, P, "poner", map("activa", false));
        assertFalse(pref.getBoolean("activa", true) || pref.getBoolean("quiereFijar", true) || wallFlags(a) != 0);
    }

    @Test
    public void settingsScreens() {
        MainActivity a = Ui.launch();
        assertEquals(true, call(a, P, "abrirPermisoDeAbrirse", null));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
        assertEquals("package:com.syvedex.oneiot", i.getDataString());
        assertEquals(true, call(a, P, "abrirAjustesDeFijar", null));
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // With unresolvable intents failing, both settings requests answer false.
        shadowOf(app).checkActivities(true);
        assertEquals(false, call(a, P, "abrirPermisoDeAbrirse", null));
        assertEquals(false, call(a, P, "abrirAjustesDeFijar", null));
    }

    @Test
    public void fijarSoltarRefijar() {
        MainActivity a = Ui.launch();
        put(true, false, false, false);
        // fijar pins the screen and records the wish to stay pinned.
        assertEquals(st(true, true, true, false), after400(a, "fijar"));
        // Releasing for a while keeps quiereFijar, so refijar pins again. Releasing outright
        // clears it, and refijar then leaves the screen unpinned.
        call(a, P, "soltar", map("unRato", true));
        assertEquals(st(true, false, true, false), call(a, P, "estado", null));
        assertEquals(st(true, true, true, false), after400(a, "refijar"));
        call(a, P, "soltar", null);
        assertEquals(st(true, false, false, false), after400(a, "refijar"));
        // With the wall off, refijar does not pin, even though the wish is stored.
        put(false, false, true, false);
        assertEquals(st(false, false, true, false), after400(a, "refijar"));
    }

    @Test
    public void salirUnRato() {
        MainActivity a = Ui.launch();
        // stateHolder holds the ScreenLockState whose quietUntil salirUnRato sets on the
        // elapsedRealtime clock.
        ScreenLockState s = (ScreenLockState) a.stateHolder.get();
        long now = SystemClock.elapsedRealtime();
        call(a, P, "salirUnRato", null);
        // Without segundos the quiet time is 60000 ms; segundos 5 gives 5000 ms.
        assertEquals(now + 60000, s.quietUntil);
        call(a, P, "salirUnRato", map("segundos", 5));
        assertEquals(now + 5000, s.quietUntil);
    }

    @Test
    public void onCreateTurnsTheWallOn() {
        // Only a stored activa sets the wall flags when the activity is created.
        assertEquals(0, wallFlags(Ui.launch()));
        put(true, false, false, false);
        assertEquals(WALL, wallFlags(Ui.launch()));
    }

    @Test
    public void leavingBringsTheAppBack() {
        var c = Robolectric.buildActivity(MainActivity.class).setup();
        // on but off before 800 ms; off; pinned; no overlay permission: not back
        for (boolean[] s : new boolean[][] {{true, false, true}, {false, false, true}, {true, true, true}, {true, false, false}, {true, false, true}}) {
            put(s[0], s[1], false, s[2]);
            c.userLeaving();
            // Each case idles 799 ms, one short of the 800 ms delay, and nothing may start; the
            // last case then gets its final ms and brings MainActivity back.
            idle(799);
            assertNull(started());
        }
        idle(1);
        assertEquals(".MainActivity", started());
        // A 5 s quiet period stops the return even 1000 ms after leaving.
        call(c.get(), P, "salirUnRato", map("segundos", 5));
        c.userLeaving();
        idle(1000);
        assertNull(started());
        // Coming back to the foreground 1 s into the 5 s quiet period ends it, so leaving again
        // brings the app back after 800 ms.
        c.pause().resume().userLeaving();
        idle(800);
        assertEquals(".MainActivity", started());
    }

    @Test
    public void bootReopensTheWall() {
        put(true, false, false, true);
        // Boot, package replacement and the quick boot action each reopen the app when the wall is
        // on and the app may draw over others.
        for (String b : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, "android.intent.action.QUICKBOOT_POWERON"}) {
            boot(b);
            assertEquals(".MainActivity", started());
        }
        // Another action starts nothing; otherwise started() below would return its activity.
        boot("otra");
        put(false, false, false, true);
        boot(Intent.ACTION_BOOT_COMPLETED);
        assertNull(started());
        var nm = app.getSystemService(NotificationManager.class);
        // With the wall off there is no activity and no notification.
        assertEquals(0, shadowOf(nm).size());
        put(true, false, false, false);
        boot(Intent.ACTION_BOOT_COMPLETED);
        assertNull(started());
        // With the wall on but no overlay permission, the app posts a notification on the pared
        // channel instead, and tapping it opens MainActivity.
        var n = shadowOf(nm).getNotification(880);
        assertEquals("pared", n.getChannelId());
        assertEquals(".MainActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
    }

    void boot(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, ArranqueDeLaPared.class));
        // idle(0) runs the broadcast delivery the looper already has due.
        idle(0);
    }
}
