/*
 * Turns the UI side's snapshot into what the home-screen widget and the tiles show, and starts
 * actions from them. parseItem reads one JSON item into a ShortcutItem. updateWidget draws one
 * widget from the cached ShortcutSettings, and refreshAll redraws every widget and every listening
 * tile. createIntent builds the signed activity intents that SignatureProvider later checks.
 * runAction writes a provisional state to the cache and redraws before it hands a "tocar" Request
 * to ShortcutSync.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.syvedex.oneiot.MainActivity;
import com.syvedex.oneiot.R;
import com.syvedex.oneiot.atajos.ReceptorDeAtajos;
import com.syvedex.oneiot.atajos.WidgetDeAtajos;

import org.json.JSONObject;

/** What the shortcuts do: read an item, draw the widget, open the app, act on a control. */
public abstract class ShortcutActions {
    /** One item of the snapshot, or null for a missing one or one without "clave" and "nombre". */
    public static ShortcutItem parseItem(JSONObject item) {
        // isNull is true for an absent key as well as for a JSON null, so text() treats absent,
        // null and empty alike; for example, {"clave":"k"} with no "nombre" gives null.
        if (item == null || text(item, "clave") == null || text(item, "nombre") == null) {
            return null;
        }
        String action = text(item, "accion");
        // Defaults for the optional fields: "accion" falls back to "abrir", a null "estado"
        // becomes "", a null "valor" or "caduca" stays null, and a missing "disponible" counts as
        // true.
        return new ShortcutItem(text(item, "clave"), text(item, "nombre"), action != null ? action : "abrir", text(item, "icono"),
            item.isNull("estado") ? "" : item.optString("estado"), item.isNull("valor") ? null : item.optBoolean("valor"), text(item, "mensaje"),
            text(item, "tono"), item.optBoolean("disponible", true), item.isNull("caduca") ? null : item.optLong("caduca"));
    }

    private static String text(JSONObject item, String name) {
        // optString turns a non-string value into its text, so a number 5 comes back as "5".
        String value = item.isNull(name) ? "" : item.optString(name);
        return value.isEmpty() ? null : value;
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        ShortcutSettings settings = ShortcutStateCache.loadState(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_atajos);
        // Rows are drawn only while signed in and with controls; otherwise the notice explains
        // why, and a tap on the list opens the app.
        boolean showItems = settings.enabled && settings.hasControls;
        // The notice takes the first case that holds: not enabled, then no controls, then
        // textMode. A null textMode hides the notice at the next step.
        String notice = !settings.enabled ? "Entra en la app" : !settings.hasControls ? "Aún no hay controles" : settings.textMode;
        views.setTextViewText(R.id.aviso, notice);
        views.setViewVisibility(R.id.aviso, notice != null ? View.VISIBLE : View.GONE);
        if (!showItems) {
            // Request code 3 keeps this PendingIntent apart from the rows' broadcasts. While
            // signed in, createIntent adds the "atajos" flag; otherwise it adds no target, so the
            // app just opens.
            views.setOnClickPendingIntent(R.id.lista, createIntent(context, 3, null, false, settings.enabled));
        } else {
            for (Object each : settings.controls) {
                ShortcutItem item = (ShortcutItem) each;
                RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_atajo);
                // The row text is the label, then " · ", then one of three things: "No disponible"
                // when the item is disabled; the message while it has no expiry or its expiry is
                // still ahead of now; otherwise stateText.
                row.setTextViewText(R.id.atajo, item.label + " · " + (item.isUnavailable() ? "No disponible"
                    : item.message != null && (item.expiresAt == null || item.expiresAt > System.currentTimeMillis()) ? item.message
                    : item.stateText));
                Intent tocar = new Intent("com.syvedex.oneiot.atajos.TOCAR").setClass(context, ReceptorDeAtajos.class)
                    .putExtra("control", item.key).putExtra("accion", item.action);
                // "visto" is sent only when the value is known, so the receiver can tell a missing
                // value from false.
                if (item.value != null) {
                    tocar.putExtra("visto", item.value.booleanValue());
                }
                // Extras don't count when PendingIntents are matched, so the key's hash as request
                // code is what keeps each row's broadcast apart. FLAG_UPDATE_CURRENT replaces the
                // extras of a match on every redraw.
                row.setOnClickPendingIntent(R.id.atajo, PendingIntent.getBroadcast(context, item.key.hashCode(), tocar,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                views.addView(R.id.lista, row);
            }
        }
        // Each call builds the views from scratch, so the list holds only the rows added above.
        manager.updateAppWidget(widgetId, views);
    }

    /** Redraws every placed widget and every tile that is listening. */
    public static void refreshAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int id : manager.getAppWidgetIds(new ComponentName(context, WidgetDeAtajos.class))) {
            updateWidget(context, manager, id);
        }
        // toArray takes a copy first, so tiles that join or leave activeTiles during updateTile
        // don't disturb the loop.
        for (Object tile : ShortcutTileService.activeTiles.values().toArray()) {
            ((ShortcutTileService) tile).updateTile();
        }
    }

    /** Opens MainActivity signed; while enabled, on the control (tocar: to act on it) or, with none, on the shortcuts. */
    public static PendingIntent createIntent(Context context, int requestCode, String control, boolean tocar, boolean enabled) {
        String prefix = SignatureProvider.PREFIX;
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(prefix + "firma", SignatureProvider.INSTANCE.sign(context));
        // With enabled false, only the signature goes on the intent, so the app opens on neither a
        // control nor the shortcuts. A control takes the place of the "atajos" flag.
        if (enabled && control != null) {
            intent.putExtra(prefix + "control", control).putExtra(prefix + "tocar", tocar);
        } else if (enabled) {
            intent.putExtra(prefix + "atajos", true);
        }
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Acts on a control seen with the value seen: a press ("pulsar", "escena") keeps it, a toggle flips
     * it. The flipped value shows at once; the UI side's answer replaces it.
     */
    public static void runAction(Context context, String control, Boolean seen, boolean press, boolean scene, Task completion) {
        // Worked case: a toggle seen as true stores false. A press, or a toggle whose value is
        // unknown, stores null, so no value is guessed. The cache is written and redrawn before
        // dispatch, so "Enviando" shows while the request is under way.
        ShortcutStateCache.storeState(control, press || seen == null ? null : !seen, "Enviando", 30000L);
        refreshAll(context);
        ShortcutSync.dispatch(context, new Request("tocar", StdFunctions.mapOf(new KeyValue[] {
            new KeyValue("control", control),
            new KeyValue("visto", seen),
            new KeyValue("pulsar", press),
            new KeyValue("escena", scene)
        }), completion));
    }

    /** Records whether tile n is placed, as the "boton.<n>.puesto" flag that "botonesPuestos" reads. */
    public static void setTileActive(Context context, int n, boolean placed) {
        // apply() writes to disk in the background, while a read right after already sees the new
        // value in memory.
        context.getSharedPreferences("atajos", Context.MODE_PRIVATE).edit().putBoolean("boton." + n + ".puesto", placed).apply();
    }

    /** a plus b: b's bindings replace a's of the same key. */
    public static Substitution merge(Substitution a, Substitution b) {
        // When b is EmptySubstitution.INSTANCE, the fold is skipped and a itself comes back.
        return b == EmptySubstitution.INSTANCE ? a : (Substitution) b.fold(a, new BindingJoiner(1));
    }
}
