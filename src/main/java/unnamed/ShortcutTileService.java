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
     * This is static, so one throttle covers all three tile instances.
     */
    public static long lastRefreshTime;
    /**
     * Maps a tile id to its currently listening service instance.
     */
    public static final LinkedHashMap activeTiles = new LinkedHashMap();
    public static final List SHORTCUT_CLASSES = CollectionUtils.asList(new Class[]{BotonRapido1.class, BotonRapido2.class, BotonRapido3.class});
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final TileRefresher refreshRunnable = new TileRefresher(1, this);

    public abstract int getTileId();

    public final void startShortcutActivity(PendingIntent pendingIntent) {
        // On API 34 and above the PendingIntent is used. Below that it is ignored, and an
        // equivalent Intent is rebuilt from the stored state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(pendingIntent);
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        Intent intentAddFlags = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShortcutSettings shortcutSettingsLoadState = ShortcutStateCache.loadState(this);
        ShortcutItem shortcutItem = (ShortcutItem) ListUtils.getItemAt(shortcutSettingsLoadState.items, getTileId());
        String str = SignatureProvider.INSTANCE.sign(this);
        intentAddFlags.putExtra("com.syvedex.oneiot.atajo.firma", str);
        // When shortcuts are disabled, only the signature extra is sent. A missing item or
        // "elegir" asks for the shortcut chooser, and "confirmar" sets the tocar flag.
        if (shortcutSettingsLoadState.enabled) {
            if (shortcutItem != null) {
                String str2 = shortcutItem.action;
                if (!str2.equals("elegir")) {
                    intentAddFlags.putExtra("com.syvedex.oneiot.atajo.control", shortcutItem.key).putExtra("com.syvedex.oneiot.atajo.tocar", str2.equals("confirmar"));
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
        // The tile can be null, so there is nothing to update.
        if (qsTile == null) {
            return;
        }
        ShortcutSettings shortcutSettingsLoadState = ShortcutStateCache.loadState(this);
        ShortcutItem shortcutItem = (ShortcutItem) ListUtils.getItemAt(shortcutSettingsLoadState.items, getTileId());
        // The numbering is one-based, so tile id 0 passes 1.
        String strFormat = StringFormatter.format("OneIoT ", getTileId() + 1);
        if (!shortcutSettingsLoadState.enabled) {
            qsTile.setLabel(strFormat);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                qsTile.setSubtitle("Entra en la app");
            }
            qsTile.setState(Tile.STATE_INACTIVE);
            qsTile.setIcon(Icon.createWithResource(this, R.drawable.atajo_rapido_logo));
        } else if (shortcutItem == null) {
            qsTile.setLabel(strFormat);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                qsTile.setSubtitle("Elegir un control");
            }
            qsTile.setState(Tile.STATE_INACTIVE);
            qsTile.setIcon(Icon.createWithResource(this, R.drawable.atajo_rapido_logo));
        } else {
            String str = shortcutItem.action;
            Long l = shortcutItem.expiresAt;
            String str2 = shortcutItem.label;
            String str3 = shortcutItem.stateText;
            qsTile.setLabel(str2);
            int iconRes;
            switch (str) {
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
            String str4 = shortcutItem.message;
            // Status text is dropped once its expiry time has passed.
            if (str4 == null || l != null && l.longValue() <= System.currentTimeMillis()) {
                str4 = null;
            }
            qsTile.setState(shortcutItem.isUnavailable() ? Tile.STATE_UNAVAILABLE : ObjectUtils.areEqual(shortcutItem.value, Boolean.TRUE) ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            if (shortcutItem.isUnavailable()) {
                str4 = "No disponible";
            } else if (str4 == null || str4.equals("Sin conexión")) {
                if (str.equals("confirmar")) {
                    str4 = str3.concat(" · confirmar");
                } else if (str.equals("pulsar")) {
                    str4 = "Pulsar";
                } else if (str.equals("escena")) {
                    str4 = "Activar la escena";
                } else if (ObjectUtils.areEqual(str4, "Sin conexión")) {
                    str4 = str3.concat(" · sin conexión");
                } else {
                    str4 = str3;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                qsTile.setSubtitle(str4);
            }
            qsTile.setContentDescription(str2 + ", " + str3);
            // A redraw is scheduled 200 ms after expiry so the expired status clears. For example,
            // an expiry 5000 ms away runs at 5200 ms, and removeCallbacks keeps only one refresh
            // pending.
            if (l != null && l.longValue() > System.currentTimeMillis()) {
                Handler handler = this.mainHandler;
                TileRefresher tileRefresher = this.refreshRunnable;
                handler.removeCallbacks(tileRefresher);
                handler.postDelayed(tileRefresher, (l.longValue() - System.currentTimeMillis()) + 200);
            }
        }
        qsTile.updateTile();
    }

    public final void performAction(ShortcutItem shortcutItem) {
        String str = shortcutItem.key;
        Boolean active = shortcutItem.value;
        String str2 = shortcutItem.action;
        // The fourth argument is true for "pulsar" and "escena", and the fifth only for "escena".
        ShortcutActions.runAction(getApplicationContext(), str, active, str2.equals("pulsar") || str2.equals("escena"), str2.equals("escena"), new ActionCallback(this, 1));
        // The tile is redrawn immediately, without waiting for the callback.
        updateTile();
    }

    @Override
    public final void onClick() {
        super.onClick();
        ShortcutSettings shortcutSettingsLoadState = ShortcutStateCache.loadState(this);
        ShortcutItem shortcutItem = (ShortcutItem) ListUtils.getItemAt(shortcutSettingsLoadState.items, getTileId());
        if (!shortcutSettingsLoadState.enabled) {
            // Request codes tileId + 10, str.hashCode(), str.hashCode() + 1 and 2 keep these
            // PendingIntents distinct, so one cannot replace another's extras.
            PendingIntent pendingIntentCreateIntent = ShortcutActions.createIntent(this, getTileId() + 10, null, false, false);
            startShortcutActivity(pendingIntentCreateIntent);
            return;
        }
        if (shortcutItem != null) {
            String str = shortcutItem.key;
            String str2 = shortcutItem.action;
            if (!str2.equals("elegir")) {
                if (str2.equals("confirmar")) {
                    PendingIntent pendingIntentCreateIntent2 = ShortcutActions.createIntent(this, str.hashCode(), str, true, true);
                    startShortcutActivity(pendingIntentCreateIntent2);
                    return;
                }
                if (str2.equals("alternar") || str2.equals("pulsar") || str2.equals("escena")) {
                    // On a locked device, the action runs only after the user unlocks.
                    if (isLocked()) {
                        unlockAndRun(new Callback(this, 0, shortcutItem));
                        return;
                    }
                    performAction(shortcutItem);
                    return;
                }
                PendingIntent pendingIntentCreateIntent3 = ShortcutActions.createIntent(this, str.hashCode() + 1, str, false, true);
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
        long jCurrentTimeMillis = System.currentTimeMillis();
        ShortcutItem shortcutItem = (ShortcutItem) ListUtils.getItemAt(shortcutSettingsLoadState.items, getTileId());
        // A sync is needed when the last sync is more than 3 minutes old and no refresh ran in the
        // last 2 minutes. An unavailable item retries after 30 seconds.
        boolean z = jCurrentTimeMillis - shortcutSettingsLoadState.lastRefresh > 180000 && jCurrentTimeMillis - lastRefreshTime > 120000;
        boolean z2 = shortcutItem != null && shortcutItem.isUnavailable() && jCurrentTimeMillis - lastRefreshTime > 30000;
        if (shortcutSettingsLoadState.enabled && shortcutItem != null && (z || z2)) {
            // The time is stored before the sync starts, so other tiles starting to listen do not
            // start another sync.
            lastRefreshTime = jCurrentTimeMillis;
            ShortcutSync.sync(getApplicationContext(), new ActionCallback(this, 0));
        }
    }

    @Override
    public final void onStopListening() {
        Integer numValueOf = getTileId();
        LinkedHashMap linkedHashMap = activeTiles;
        // The entry is removed only if it still points to this instance, so a newer instance for
        // the same id stays registered.
        if (linkedHashMap.get(numValueOf) == this) {
            linkedHashMap.remove(Integer.valueOf(getTileId()));
        }
        super.onStopListening();
    }

    @Override
    public final void onTileAdded() {
        super.onTileAdded();
        ShortcutActions.setTileActive(this, getTileId(), true);
    }

    @Override
    public final void onTileRemoved() {
        ShortcutActions.setTileActive(this, getTileId(), false);
        super.onTileRemoved();
    }
}
