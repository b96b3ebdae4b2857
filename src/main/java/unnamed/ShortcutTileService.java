/*
 * Drives a Quick Settings tile that mirrors one saved shortcut slot, chosen by getTileId(). Each
 * callback reloads the settings through ShortcutStateCache.loadState and picks that slot's item.
 * updateTile draws the label, icon, state and subtitle from the item. onClick either runs the
 * action in place through ShortcutActions or opens MainActivity with extras. The static
 * activeTiles map and lastRefreshTime are shared by every tile instance, so a sync started by one
 * tile throttles the others. onStartListening registers the tile, redraws it and may start a
 * ShortcutSync; onStopListening unregisters it.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.syvedex.oneiot.MainActivity;
import com.syvedex.oneiot.R;
import com.syvedex.oneiot.atajos.BotonRapido1;
import com.syvedex.oneiot.atajos.BotonRapido2;
import com.syvedex.oneiot.atajos.BotonRapido3;

import java.util.LinkedHashMap;
import java.util.List;

public abstract class ShortcutTileService extends TileService {
    /**
     * Time of the last sync started by any tile. It is static, so the 2-minute and 30-second
     * throttles in onStartListening apply across all tiles at once.
     */
    public static long lastRefreshTime;
    /**
     * Maps a tile id to its listening instance; it is filled in onStartListening and emptied in
     * onStopListening.
     */
    public static final LinkedHashMap activeTiles = new LinkedHashMap();
    public static final List SHORTCUT_CLASSES = CollectionUtils.asList(new Class[]{BotonRapido1.class, BotonRapido2.class, BotonRapido3.class});
    /**
     * Main-thread handler on which updateTile schedules refreshRunnable when the tile's message
     * has an expiry time.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final TileRefresher refreshRunnable = new TileRefresher(1, this);

    /**
     * Slot index into ShortcutSettings.items. It also sets the default label number and the
     * request code tileId + 10 used in onClick.
     */
    public abstract int getTileId();

    /**
     * On UPSIDE_DOWN_CAKE and later the given PendingIntent is launched as is. On older releases
     * it is ignored, and an explicit MainActivity intent is rebuilt from the current settings,
     * carrying the same choice as extras.
     */
    public final void startShortcutActivity(PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(pendingIntent);
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        Intent intentAddFlags = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShortcutSettings shortcutSettingsLoadState = ShortcutStateCache.loadState(this);
        ShortcutItem shortcutItem = (ShortcutItem) ListUtils.getItemAt(shortcutSettingsLoadState.items, getTileId());
        // The signature extra is added in every case, even when shortcuts are disabled and no
        // other extra follows.
        intentAddFlags.putExtra("com.syvedex.oneiot.atajo.firma", SignatureProvider.INSTANCE.sign(this));
        if (shortcutSettingsLoadState.enabled) {
            if (shortcutItem != null) {
                String action = shortcutItem.action;
                // Any action except elegir passes the control key, with the tocar flag true only
                // for confirmar. Both elegir and an empty slot ask MainActivity for the shortcut
                // picker instead.
                if (!action.equals("elegir")) {
                    intentAddFlags.putExtra("com.syvedex.oneiot.atajo.control", shortcutItem.key).putExtra("com.syvedex.oneiot.atajo.tocar", action.equals("confirmar"));
                } else {
                    intentAddFlags.putExtra("com.syvedex.oneiot.atajo.atajos", true);
                }
            } else {
                intentAddFlags.putExtra("com.syvedex.oneiot.atajo.atajos", true);
            }
        }
        startActivityAndCollapse(intentAddFlags);
    }

    public final void updateTile() {
        Tile qsTile = getQsTile();
        // The tile is null when the system has none bound to this service, and nothing is drawn
        // then.
        if (qsTile == null) {
            return;
        }
        ShortcutSettings shortcutSettingsLoadState = ShortcutStateCache.loadState(this);
        ShortcutItem shortcutItem = (ShortcutItem) ListUtils.getItemAt(shortcutSettingsLoadState.items, getTileId());
        // Fallback label for a disabled or empty slot. It is built from getTileId() + 1, so slot 0
        // is given 1.
        String defaultLabel = StringFormatter.format("OneIoT ", getTileId() + 1);
        if (!shortcutSettingsLoadState.enabled) {
            qsTile.setLabel(defaultLabel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                qsTile.setSubtitle("Entra en la app");
            }
            qsTile.setState(Tile.STATE_INACTIVE);
            qsTile.setIcon(Icon.createWithResource(this, R.drawable.atajo_rapido_logo));
        } else if (shortcutItem == null) {
            qsTile.setLabel(defaultLabel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                qsTile.setSubtitle("Elegir un control");
            }
            qsTile.setState(Tile.STATE_INACTIVE);
            qsTile.setIcon(Icon.createWithResource(this, R.drawable.atajo_rapido_logo));
        } else {
            String action = shortcutItem.action;
            Long expiresAt = shortcutItem.expiresAt;
            String label = shortcutItem.label;
            String stateText = shortcutItem.stateText;
            qsTile.setLabel(label);
            int iconRes;
            // elegir, confirmar and abrir share the open icon. Any action not listed, such as
            // alternar, falls to the power icon.
            switch (action) {
                case "elegir":
                    iconRes = R.drawable.atajo_rapido_abrir;
                    break;
                case "escena":
                    iconRes = R.drawable.atajo_rapido_escena;
                    break;
                case "pulsar":
                    iconRes = R.drawable.atajo_rapido_pulsar;
                    break;
                case "confirmar":
                    iconRes = R.drawable.atajo_rapido_abrir;
                    break;
                case "abrir":
                    iconRes = R.drawable.atajo_rapido_abrir;
                    break;
                default:
                    iconRes = R.drawable.atajo_rapido_encender;
                    break;
            }
            qsTile.setIcon(Icon.createWithResource(this, iconRes));
            String subtitle = shortcutItem.message;
            // A message is dropped once expiresAt has passed; a null expiresAt keeps the message
            // with no time limit.
            if (subtitle == null || expiresAt != null && expiresAt.longValue() <= System.currentTimeMillis()) {
                subtitle = null;
            }
            // Unavailable wins over value. Otherwise only a value of Boolean.TRUE makes the tile
            // active, so null and false both show inactive.
            qsTile.setState(shortcutItem.isUnavailable() ? Tile.STATE_UNAVAILABLE : ObjectUtils.areEqual(shortcutItem.value, Boolean.TRUE) ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            // Subtitle precedence runs unavailable text first, then a live message other than Sin
            // conexión shown as is, then text based on the action. Sin conexión survives only as a
            // suffix for actions other than confirmar, pulsar and escena; for example, a toggle
            // whose stateText is Encendido shows Encendido · sin conexión.
            if (shortcutItem.isUnavailable()) {
                subtitle = "No disponible";
            } else if (subtitle == null || subtitle.equals("Sin conexión")) {
                if (action.equals("confirmar")) {
                    subtitle = stateText.concat(" · confirmar");
                } else if (action.equals("pulsar")) {
                    subtitle = "Pulsar";
                } else if (action.equals("escena")) {
                    subtitle = "Activar la escena";
                } else if (ObjectUtils.areEqual(subtitle, "Sin conexión")) {
                    subtitle = stateText.concat(" · sin conexión");
                } else {
                    subtitle = stateText;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                qsTile.setSubtitle(subtitle);
            }
            qsTile.setContentDescription(label + ", " + stateText);
            // Schedules one redraw 200 ms after the message expires; an expiry 5000 ms away gives
            // a 5200 ms delay. Removing the callback first keeps a single pending post when
            // updateTile runs again.
            if (expiresAt != null && expiresAt.longValue() > System.currentTimeMillis()) {
                mainHandler.removeCallbacks(refreshRunnable);
                mainHandler.postDelayed(refreshRunnable, (expiresAt.longValue() - System.currentTimeMillis()) + 200);
            }
        }
        qsTile.updateTile();
    }

    /**
     * Runs the action without opening the app. The first flag is true for pulsar and escena, and
     * the second only for escena. The tile is redrawn right away, before ActionCallback hears the
     * outcome.
     */
    public final void performAction(ShortcutItem shortcutItem) {
        String key = shortcutItem.key;
        Boolean active = shortcutItem.value;
        String action = shortcutItem.action;
        ShortcutActions.runAction(getApplicationContext(), key, active, action.equals("pulsar") || action.equals("escena"), action.equals("escena"), new ActionCallback(this, 1));
        updateTile();
    }

    @Override
    public final void onClick() {
        super.onClick();
        ShortcutSettings shortcutSettingsLoadState = ShortcutStateCache.loadState(this);
        ShortcutItem shortcutItem = (ShortcutItem) ListUtils.getItemAt(shortcutSettingsLoadState.items, getTileId());
        // Disabled shortcuts open the app with no key, whatever the slot holds.
        if (!shortcutSettingsLoadState.enabled) {
            // Request codes tileId + 10, key.hashCode(), key.hashCode() + 1 and 2 keep these
            // PendingIntents distinct, so one cannot replace another's extras.
            PendingIntent pendingIntentCreateIntent = ShortcutActions.createIntent(this, getTileId() + 10, null, false, false);
            startShortcutActivity(pendingIntentCreateIntent);
            return;
        }
        if (shortcutItem != null) {
            String key = shortcutItem.key;
            String action = shortcutItem.action;
            // Only alternar, pulsar and escena run in place, and on a locked device they wait for
            // unlockAndRun. confirmar and any other action open the app with the key, while elegir
            // or an empty slot opens it with none.
            if (!action.equals("elegir")) {
                if (action.equals("confirmar")) {
                    PendingIntent pendingIntentCreateIntent2 = ShortcutActions.createIntent(this, key.hashCode(), key, true, true);
                    startShortcutActivity(pendingIntentCreateIntent2);
                    return;
                }
                if (action.equals("alternar") || action.equals("pulsar") || action.equals("escena")) {
                    if (isLocked()) {
                        unlockAndRun(new Callback(this, 0, shortcutItem));
                        return;
                    }
                    performAction(shortcutItem);
                    return;
                }
                PendingIntent pendingIntentCreateIntent3 = ShortcutActions.createIntent(this, key.hashCode() + 1, key, false, true);
                startShortcutActivity(pendingIntentCreateIntent3);
                return;
            }
        }
        PendingIntent pendingIntentCreateIntent4 = ShortcutActions.createIntent(this, 2, null, false, true);
        startShortcutActivity(pendingIntentCreateIntent4);
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        Integer numValueOf = getTileId();
        activeTiles.put(numValueOf, this);
        ShortcutActions.setTileActive(this, getTileId(), true);
        updateTile();
        ShortcutSettings shortcutSettingsLoadState = ShortcutStateCache.loadState(this);
        long now = System.currentTimeMillis();
        ShortcutItem shortcutItem = (ShortcutItem) ListUtils.getItemAt(shortcutSettingsLoadState.items, getTileId());
        // A sync runs only when shortcuts are on and the slot is filled. It also needs one of two
        // conditions: the saved data is over 3 minutes old and no tile synced in the last 2
        // minutes, or the item is unavailable and no sync ran in the last 30 seconds. For example,
        // data 200 s old with a sync 100 s ago starts no sync.
        boolean stale = now - shortcutSettingsLoadState.lastRefresh > 180000 && now - lastRefreshTime > 120000;
        boolean unavailableRetry = shortcutItem != null && shortcutItem.isUnavailable() && now - lastRefreshTime > 30000;
        if (shortcutSettingsLoadState.enabled && shortcutItem != null && (stale || unavailableRetry)) {
            // The time is stamped before the sync starts, so other tiles that begin listening at
            // the same moment skip their own sync.
            lastRefreshTime = now;
            ShortcutSync.sync(getApplicationContext(), new ActionCallback(this, 0));
        }
    }

    @Override
    public final void onStopListening() {
        Integer numValueOf = getTileId();
        LinkedHashMap linkedHashMap = activeTiles;
        // The entry is removed only if it still points at this instance, so a newer instance for
        // the same id stays registered.
        if (linkedHashMap.get(numValueOf) == this) {
            linkedHashMap.remove(Integer.valueOf(getTileId()));
        }
        super.onStopListening();
    }

    @Override
    public final void onTileAdded() {
        super.onTileAdded();
        // Adding and removing the tile flip the slot's active flag; onStartListening also sets it
        // to true.
        ShortcutActions.setTileActive(this, getTileId(), true);
    }

    @Override
    public final void onTileRemoved() {
        ShortcutActions.setTileActive(this, getTileId(), false);
        super.onTileRemoved();
    }
}
