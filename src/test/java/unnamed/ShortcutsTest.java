/*
 * Exercises the shortcut side of the app under Robolectric: quick-settings tiles, the home-screen
 * widget, the broadcast receiver, the scheduled job and the state cache, all fed by a JSON
 * snapshot written to shared preferences. Two shadows stand in for the status bar's tile request
 * and a tile's activity launch, and they record what the app passed. A stub installed in setUp
 * catches every call the app makes to the UI side. It logs each call as text in sent and parks its
 * MethodResult in held, so each test answers those calls itself, in the order and with the outcome
 * it needs. Static caches and timers are reset before each test because, being static, they
 * outlive a single test.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Ui.map;

import android.app.*;
import android.app.job.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.BroadcastReceiver.PendingResult;
import android.graphics.drawable.Icon;
import android.os.PowerManager;
import android.service.quicksettings.*;
import android.widget.TextView;
import com.syvedex.oneiot.*;
import com.syvedex.oneiot.atajos.*;
import java.util.*;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShortcutsTest.Bar.class, ShortcutsTest.Tiles.class})
public class ShortcutsTest {
    // The callback from the latest tile request, kept so a test can answer that same request a
    // second time later.
    static Consumer<Integer> placed;
    // Result code the Bar shadow hands back at once for each tile request; tests set it before
    // each request.
    static int code;
    // PendingIntent from the most recent startActivityAndCollapse; tests reset it to null before a
    // click so a stale value cannot satisfy an assertion.
    static PendingIntent opened;

    // Robolectric answers no tile request and starts no PendingIntent from a tile: these do.
    @Implements(StatusBarManager.class)
    public static class Bar {
        @Implementation
        protected void requestAddTileService(ComponentName n, CharSequence l, Icon i, Executor e, Consumer<Integer> r) {
            placed = r;
            // Answers immediately, through the executor the app supplied, with whatever code holds
            // at that moment.
            e.execute(() -> r.accept(code));
        }
    }

    @Implements(TileService.class)
    public static class Tiles extends ShadowTileService {
        @Implementation
        protected void startActivityAndCollapse(PendingIntent p) {
            // Only records the intent and launches nothing, so the test reads it back through
            // shadowOf(opened).
            opened = p;
        }
    }

    final Context c = RuntimeEnvironment.getApplication();
    // One entry per UI-side call, with engine, method and arguments joined by spaces; tests
    // compare whole strings, so this format matters.
    final List<String> sent = new ArrayList<>();
    // MethodResults of those calls, in the same order as sent, left unanswered until a test calls
    // success, error or notImplemented on one.
    final List<MethodResult> held = new ArrayList<>();
    // Fixed at construction and used to date the snapshot's en field relative to the start of the
    // test.
    final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // These statics survive between tests in the same JVM; clearing them keeps one test's
        // cached states, tiles or refresh time from changing the next test.
        ShortcutStateCache.cache.clear();
        ShortcutTileService.activeTiles.clear();
        ShortcutTileService.lastRefreshTime = 0;
        Dispatcher.current = null;
        SignatureProvider.pendingOpening = null;
        // The stub never answers by itself, which lets tests inspect the in-between state before
        // they complete a call.
        Engine.uiSide = (e, ch, m, a, r) -> {
            sent.add(e + " " + m + " " + a);
            held.add(r);
        };
    }

    @After
    public void tearDown() {
        // Drops the stub so the other test classes run without this recorder.
        Engine.uiSide = null;
    }

    // Writes the snapshot the app reads, as the foto string in the atajos preferences; commit is
    // synchronous so the next read sees it, and a null json removes the key.
    void foto(String json) {
        c.getSharedPreferences("atajos", 0).edit().putString("foto", json).commit();
    }

    // A session snapshot with a single button: key k, label K, value false and the given action.
    // It is written in the lenient form org.json accepts, with unquoted keys and single quotes.
    static String one(String action) {
        return "{sesion:true,botones:[{clave:'k',nombre:'K',valor:false,accion:'" + action + "'}]}";
    }

    // Builds the service and runs only onCreate; tile callbacks such as onStartListening are then
    // called by hand.
    static <T extends Service> T service(Class<T> type) {
        return Robolectric.buildService(type).create().get();
    }

    // Reloads the whole state on each call, so it reflects the latest storeState or snapshot; a
    // slot holds a ShortcutItem or null.
    ShortcutItem slot(int i) {
        return (ShortcutItem) ShortcutStateCache.loadState(c).items.get(i);
    }

    static Object call(MainActivity a, String method, Object args) {
        return Ui.call(a, "oneiot/atajos", method, args);
    }

    @Test
    public void channelPaintsPlacesTilesAndWidgets() {
        MainActivity a = Ui.launch();
        String[] answers = {"ya_estaba", "puesto", "no_quiso"};
        for (int i = 0; i < 3; i++) {
            // Code 1 must give ya_estaba, 2 puesto and 0 no_quiso; (i + 1) % 3 hands the three
            // tiles codes 1, 2 and 0.
            code = (i + 1) % 3;
            assertEquals(answers[i], call(a, "pedirBoton", map("i", i)));
        }
        // A second answer on the third request's callback, this time 2, must change nothing: the
        // list below still shows that tile as not placed.
        placed.accept(2);
        // Only three tile slots exist, so index 3 is refused.
        assertEquals("no_se_puede", call(a, "pedirBoton", map("i", 3)));
        assertEquals(asList(true, true, false), call(a, "botonesPuestos", null));
        // Removal and addition reported by the tile services themselves must update the placed
        // list to true, false, true.
        service(BotonRapido2.class).onTileRemoved();
        service(BotonRapido3.class).onTileAdded();
        assertEquals(asList(true, false, true), call(a, "botonesPuestos", null));

        ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(c));
        w.setAlwaysRecreateViewsDuringUpdate(true);
        // Before pinning support is switched on the widget request answers no_se_puede; afterwards
        // it answers pedido.
        assertEquals("no_se_puede", call(a, "ponerWidget", null));
        w.setRequestPinAppWidgetSupported(true);
        assertEquals("pedido", call(a, "ponerWidget", null));
        int id = w.createWidget(WidgetDeAtajos.class, R.layout.widget_atajos);
        assertEquals(2, call(a, "widgetsPuestos", null));
        BotonRapido1 t = service(BotonRapido1.class);
        // With tile 1 listening, pintar must redraw it as well as the widget.
        t.onStartListening();
        ShortcutStateCache.storeState("a", true, "Hecho", 60000);
        assertNull(call(a, "pintar", map("foto", "{sesion:true,widget:[{clave:'a',nombre:'A',estado:'Apagado'}],botones:[{clave:'a',nombre:'A'}]}")));
        // The row joins nombre and estado with a middle dot: A and Apagado give A · Apagado.
        assertEquals("A · Apagado", ((TextView) w.getViewFor(id).findViewById(R.id.atajo)).getText());
        assertEquals("A", t.getQsTile().getLabel());

        assertFalse(shadowOf(a).getReportFullyDrawn());
        // listo is the call that reports the activity fully drawn; before it the flag stays false.
        call(a, "listo", null);
        assertTrue(shadowOf(a).getReportFullyDrawn());
    }

    @Test
    public void onlyASignedIntentOpensAControl() {
        MainActivity a = Ui.launch();
        String p = SignatureProvider.PREFIX;
        // Tries a missing signature, a wrong one, then one made by the app's own signer; the
        // checks at the top of the loop prove the first two left no trace before the next intent.
        for (String firma : new String[] {null, "x", SignatureProvider.INSTANCE.sign(c)}) {
            assertEquals(0, sent.size());
            assertNull(SignatureProvider.pendingOpening);
            a.onNewIntent(new Intent().putExtra(p + "firma", firma).putExtra(p + "control", "luz").putExtra(p + "tocar", true));
        }
        // Only the signed intent reached the UI side, and only once.
        assertEquals(asList("principal abrir null"), sent);
        assertEquals(map("control", "luz", "tocar", true), call(a, "tomarApertura", null));
        // tomarApertura hands the pending opening over once and clears it.
        assertNull(call(a, "tomarApertura", null));
    }

    @Test
    public void tilesDrawTheSnapshot() throws Exception {
        // Tiles 1 to 3 read button slots 0 to 2, and slot 2 is empty in the snapshot below.
        ShortcutTileService[] t = {service(BotonRapido1.class), service(BotonRapido2.class), service(BotonRapido3.class)};
        // Button a carries a message that expires 1500 ms after now on the wall clock; button b is
        // marked unavailable.
        foto("{sesion:true,botones:[{clave:'a',nombre:'A',accion:'alternar',estado:'Encendido',valor:true,mensaje:'Hecho',caduca:"
            + (System.currentTimeMillis() + 1500) + "},{clave:'b',nombre:'B',accion:'pulsar',disponible:false}]}");
        for (ShortcutTileService each : t) {
            each.updateTile();
        }
        // While the message lives it replaces estado as the subtitle; valor true gives the active
        // state and the switch-on icon.
        assertTile(t[0], "A", "Hecho", Tile.STATE_ACTIVE, R.drawable.atajo_rapido_encender);
        assertTile(t[1], "B", "No disponible", Tile.STATE_UNAVAILABLE, R.drawable.atajo_rapido_pulsar);
        // An empty slot shows the numbered default label, Elegir un control and the logo.
        assertTile(t[2], "OneIoT 3", "Elegir un control", Tile.STATE_INACTIVE, R.drawable.atajo_rapido_logo);
        // The sleep carries the wall clock past the expiry and the idle runs any redraw the tile
        // scheduled; after that, estado is shown again.
        Thread.sleep(1600);
        Ui.idle(1800);
        assertEquals("Encendido", t[0].getQsTile().getSubtitle());
        foto("{}");
        t[0].updateTile();
        // Without a session the tile falls back to its default label and asks the user to enter
        // the app.
        assertTile(t[0], "OneIoT 1", "Entra en la app", Tile.STATE_INACTIVE, R.drawable.atajo_rapido_logo);
    }

    // Compares the four visible parts of a tile; the icon is compared by resource id, so it must
    // come from a resource.
    static void assertTile(TileService t, String label, String subtitle, int state, int icon) {
        Tile tile = t.getQsTile();
        assertEquals(label, tile.getLabel());
        assertEquals(subtitle, tile.getSubtitle());
        assertEquals(state, tile.getState());
        assertEquals(icon, tile.getIcon().getResId());
    }

    @Test
    public void tileClicksOpenOrAct() {
        BotonRapido1 t = service(BotonRapido1.class);
        String[] fotos = {"{}", "{sesion:true}", one("elegir"), one("confirmar"), one("abrir")};
        // Each snapshot is paired with the opening its click should leave: none without a session;
        // the shortcuts list when signed in with nothing to act on, or for elegir; and control k
        // for confirmar (tocar true) or abrir (tocar false).
        String[] wanted = {"{}", "{atajos=true}", "{atajos=true}", "{control=k, tocar=true}", "{control=k, tocar=false}"};
        for (int i = 0; i < fotos.length; i++) {
            foto(fotos[i]);
            opened = null;
            t.onClick();
            Intent intent = shadowOf(opened).getSavedIntent();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            // Every click opens MainActivity with an intent that passes the signature check.
            // Called directly, handleIntent only fills pendingOpening and sends nothing, so the
            // action clicks below become sent entries 0 to 2.
            assertTrue(SignatureProvider.INSTANCE.handleIntent(c, intent));
            assertEquals(wanted[i], String.valueOf(SignatureProvider.pendingOpening));
        }
        String[] acts = {"alternar", "pulsar", "escena"};
        opened = null;
        for (int i = 0; i < 3; i++) {
            foto(one(acts[i]));
            // Clearing the cache makes each click start from the snapshot instead of the Enviando
            // state the previous click left.
            ShortcutStateCache.cache.clear();
            // The third click happens on a locked device, and afterwards the tile must no longer
            // be locked.
            shadowOf(t).setLocked(i == 2);
            t.onClick();
            assertFalse(t.isLocked());
            // pulsar is true from pulsar onward and escena only for escena; tile clicks always
            // send visto false.
            assertEquals("fondo tocar {control=k, visto=false, pulsar=" + (i > 0) + ", escena=" + (i > 1) + "}", sent.get(i));
            assertEquals("Enviando", t.getQsTile().getSubtitle());
        }
        // Answering only the third call, with valor true and Hecho, turns the tile active with
        // that message, and none of these clicks opened the app.
        held.get(2).success(map("valor", true, "mensaje", "Hecho"));
        assertEquals("Hecho", t.getQsTile().getSubtitle());
        assertEquals(Tile.STATE_ACTIVE, t.getQsTile().getState());
        assertNull(opened);
    }

    @Test
    public void listeningTilesSyncWhenStale() {
        // The snapshot is 200000 ms old and lists a twice, so both tiles show the same control.
        foto("{sesion:true,en:" + (now - 200000) + ",botones:[{clave:'a',nombre:'A'},{clave:'a',nombre:'A'}]}");
        BotonRapido1 t = service(BotonRapido1.class);
        t.onStartListening();
        service(BotonRapido2.class).onStartListening();
        // Two tiles that start listening together send a single refresh.
        assertEquals(asList("fondo refrescar null"), sent);
        foto("{sesion:true,en:" + now + ",botones:[{clave:'a',nombre:'B'}]}");
        // The refresh answer redraws the tile from the snapshot written in the meantime, so its
        // label becomes B.
        held.get(0).success(null);
        assertEquals("B", t.getQsTile().getLabel());
        // With the throttle time reset, the fresh en alone must keep the tile from asking again.
        ShortcutTileService.lastRefreshTime = 0;
        t.onStartListening();
        assertEquals(1, sent.size());
    }

    @Test
    public void widgetDrawsItemsAndSyncsWhenOld() {
        // caduca 1 is long past, so the message is ignored and the row shows estado; the second
        // item has no clave.
        String item = "widget:[{clave:'a',nombre:'A',accion:'pulsar',estado:'x',valor:true,mensaje:'Hecho',caduca:1},{nombre:'sin clave'}]";
        // The snapshot is about 21.7 minutes old, so creating the widget must ask for a refresh.
        foto("{sesion:true,en:" + (now - 1300000) + "," + item + "}");
        ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(c));
        int id = w.createWidget(WidgetDeAtajos.class, R.layout.widget_atajos);
        assertEquals(asList("fondo refrescar null"), sent);
        TextView row = w.getViewFor(id).findViewById(R.id.atajo);
        assertEquals("A · x", row.getText());
        // A widget tap runs the action with visto true, and pulsar comes from the item's action.
        row.performClick();
        Ui.idle(10);
        assertEquals("fondo tocar {control=a, visto=true, pulsar=true, escena=false}", sent.get(1));
        // None of these updates may sync: a snapshot about 18.3 minutes old, one without sesion,
        // one with sesion but no items, and, for the null entry, a session snapshot read while the
        // screen is off.
        for (String f : new String[] {"{sesion:true,en:" + (now - 1100000) + "," + item + "}", "{" + item + "}", "{sesion:true}", null}) {
            if (f == null) {
                shadowOf(c.getSystemService(PowerManager.class)).setIsInteractive(false);
                f = "{sesion:true," + item + "}";
            }
            foto(f);
            new WidgetDeAtajos().onUpdate(c, AppWidgetManager.getInstance(c), new int[] {id});
        }
        // Only the first refresh and the tap were sent.
        assertEquals(2, sent.size());
    }

    // A bare unregistered, unordered result with no data, so the test can watch through its
    // shadow's future when the receiver finishes it.
    static PendingResult pending() {
        return new PendingResult(0, null, null, PendingResult.TYPE_UNREGISTERED, false, false, null, 0, 0);
    }

    static boolean done(PendingResult p) {
        return shadowOf(p).getFuture().isDone();
    }

    static void receive(String action, PendingResult p, Intent intent) {
        ReceptorDeAtajos r = new ReceptorDeAtajos();
        r.setPendingResult(p);
        // Every action carries the same package prefix; only the suffix varies between calls.
        r.onReceive(RuntimeEnvironment.getApplication(), intent.setAction("com.syvedex.oneiot.atajos." + action));
    }

    @Test
    public void receiverActsAndRefreshesFinishingOnce() {
        foto("{sesion:true,botones:[{clave:'a',nombre:'A',valor:false}]}");
        PendingResult[] p = {pending(), pending(), pending()};
        receive("TOCAR", p[0], new Intent().putExtra("control", "a").putExtra("visto", false).putExtra("accion", "alternar"));
        assertEquals("fondo tocar {control=a, visto=false, pulsar=false, escena=false}", sent.get(0));
        // Before the answer arrives, the slot shows the optimistic value (true after false, for
        // alternar), with Enviando and the atencion tone.
        assertEquals(asList(true, "Enviando", "atencion"), asList(slot(0).value, slot(0).message, slot(0).status));
        assertFalse(done(p[0]));
        held.get(0).success(map("valor", false, "mensaje", "2 de 3"));
        // The result finishes only once the UI side answers, and 2 de 3 maps to the malo tone.
        assertTrue(done(p[0]));
        assertEquals(asList(false, "2 de 3", "malo"), asList(slot(0).value, slot(0).message, slot(0).status));

        receive("REFRESCAR", p[1], new Intent());
        assertFalse(done(p[1]));
        held.get(1).success(null);
        assertTrue(done(p[1]));
        receive("REFRESCAR", p[2], new Intent());
        // Without an answer the receiver finishes on its own between 8400 and 8600 ms, and the
        // late answer that follows must go through without error.
        Ui.idle(8400);
        assertFalse(done(p[2]));
        Ui.idle(200);
        assertTrue(done(p[2]));
        held.get(2).success(null);
        assertEquals("fondo refrescar null", sent.get(2));
    }

    @Test
    public void jobSyncsAndFinishesOnTheAnswer() {
        TrabajoDeLaCola job = service(TrabajoDeLaCola.class);
        // Returning true keeps the job running after onStartJob; only the refresh answer finishes
        // it.
        assertTrue(job.onStartJob(Shadow.newInstanceOf(JobParameters.class)));
        assertEquals(asList("fondo refrescar null"), sent);
        assertFalse(shadowOf(job).getIsJobFinished());
        held.get(0).success(null);
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void failedRequestsAreRetriedThenGivenUp() {
        foto("{sesion:true,botones:[{clave:'a',nombre:'A',valor:false}]}");
        int[] done = {0};
        ShortcutActions.runAction(c, "a", false, false, false, () -> done[0]++);
        ShortcutSync.sync(c, () -> done[0]++);
        // Each round fails the action with error and the sync with notImplemented, then idles 1 s,
        // 2 s, 3 s and so on, so that each retry comes due. Action and sync alternate, so even
        // indexes belong to the action.
        for (int i = 0; i < Continuation.ATTEMPTS; i++) {
            held.get(2 * i).error("x", null, null);
            held.get(2 * i + 1).notImplemented();
            Ui.idle(1000 * (i + 1));
        }
        // Six sends in all, and none after the last failure.
        assertEquals(6, sent.size());
        // Each completion callback ran exactly once, after the app gave up.
        assertEquals(2, done[0]);
        assertEquals(asList("No sé si lo hizo", "malo"), asList(slot(0).message, slot(0).status));
        // After giving up, a job is left pending to sync later.
        assertNotNull(c.getSystemService(JobScheduler.class).getPendingJob(TrabajoDeLaCola.jobId));
        // run must hand its number and text to the host unchanged: 2 and y come back as 2 y.
        new ActionRunnable(new Host((n, x) -> sent.add(n + " " + x)), 2, "y").run();
        assertEquals("2 y", sent.get(6));
    }

    @Test
    public void stateCacheReadsSnapshotsAndCachedStates() {
        // A removed snapshot and a broken one both read as disabled, with no controls and three
        // empty slots.
        for (String f : new String[] {null, "{"}) {
            foto(f);
            ShortcutSettings s = ShortcutStateCache.loadState(c);
            assertFalse(s.enabled);
            assertTrue(s.controls.isEmpty());
            assertEquals(asList(null, null, null), s.items);
        }
        foto("{sesion:true,hayControles:false,modoTexto:'',en:5,widget:[{clave:'a',nombre:'A'},{clave:'b'},null,{clave:'c',nombre:'C'}],"
            + "botones:[null,{clave:'b',nombre:'B'},{},{clave:'d',nombre:'D'}]}");
        ShortcutSettings s = ShortcutStateCache.loadState(c);
        // en 5 is read as a long, so lastRefresh is 5L.
        assertEquals(asList(true, false, null, 5L), asList(s.enabled, s.hasControls, s.textMode, s.lastRefresh));
        assertEquals(2, s.controls.size());
        // Buttons fill at most three slots: null and the empty object give null slots, and the
        // fourth button, d, gets no slot.
        assertEquals(asList(null, "B", null), asList(s.items.get(0), slot(1).label, s.items.get(2)));
        // Messages map to tones: Hecho is bueno, Enviando is atencion, and failures or partial
        // counts such as 12 de 30 are malo.
        String[][] tones = {{"Hecho", "bueno"}, {"No salió", "malo"}, {"No sé si lo hizo", "malo"}, {"12 de 30", "malo"}, {"Enviando", "atencion"}};
        for (String[] tone : tones) {
            ShortcutStateCache.storeState("b", null, tone[0], 1000);
            assertEquals(tone[1], slot(1).status);
        }
        // A negative lifetime drops the entry from the cache, so the slot shows no message.
        ShortcutStateCache.storeState("b", true, "Hecho", -1);
        assertNull(slot(1).message);
        assertFalse(ShortcutStateCache.cache.containsKey("b"));
    }
}
