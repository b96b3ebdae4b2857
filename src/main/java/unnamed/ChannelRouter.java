/*
 * Routes platform-channel method calls, and one kind of reply, to Android APIs. The integer kind
 * given at construction selects the branch, and owner is cast to the holder type that branch
 * expects. Kind 0 checks and installs a newer APK of this app from the cache. Kind 1 handles
 * quick-settings tiles, home-screen widgets and shortcut state. Kind 4 opens URLs, and kind 5
 * handles brightness and lock-task pinning, whose wishes persist in the "oneiot_pared"
 * preferences. Kind 6 joins a device's Wi-Fi and fetches its page, and every other kind handles
 * multicast, network lookups and HTTPS requests through a NetworkInspector.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.StatusBarManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.syvedex.oneiot.MainActivity;
import com.syvedex.oneiot.R;
import com.syvedex.oneiot.atajos.WidgetDeAtajos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing both handler interfaces lets one class back several channels, and the kind field
 * decides which code path runs.
 */
public final class ChannelRouter implements MethodCallHandler, ReplyHandler {
    /** Which channel this handler serves. */
    public final int kind;
    /** Object the channel works on. */
    public final Object owner;

    /**
     * The kind and owner must match: each branch casts owner to a specific type, so a mismatched
     * pair fails with a ClassCastException on the first call.
     */
    public ChannelRouter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReply(Object reply) {
        // In this path owner is another ChannelRouter whose own owner is the KeyEventCallback, so
        // the cast is two levels deep.
        final ChannelRouter router = (ChannelRouter) owner;
        // Starts as false, so a null reply or a JSON error still reports the key event as
        // unhandled.
        boolean handled = false;
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventCallback) router.owner).handled(handled);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) throws PackageManager.NameNotFoundException, IOException {
        // Kinds 0, 1, 4, 5 and 6 return from inside their case; any other value falls through to
        // the NetworkInspector code after this switch.
        switch (kind) {
        case 0: {
            final Activity activity = ((ActivityHolder) owner).activity;
            switch (call.method) {
            // Reports whether the user currently allows this app to request package installs.
            case "puedeInstalar": {
                result.success(activity.getPackageManager().canRequestPackageInstalls());
            } return;
            // The reply only says whether the unknown-sources settings screen could be opened, not
            // whether the user granted anything there.
            case "pedirPermiso": {
                boolean abierto = false;
                try {
                    activity.startActivity(
                        new Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())
                        )
                    );
                    abierto = true;
                } catch (ActivityNotFoundException e) {
                }
                result.success(abierto);
            } return;
            case "instalar": {
                // The reply code in motivo narrows as each check passes: "no_esta" until the file
                // passes the location check, "otra_app" until package name and signatures match,
                // then "no_es_mas_nueva" or null after the version check. Null goes on to become
                // "sin_permiso", "sin_instalador" or "ok".
                final String ruta = (String) call.argument("ruta");
                String motivo = "no_esta";
                // Both sides are canonical, so a path such as cache/actualizaciones/../x.apk
                // resolves to cache/x.apk, whose parent is not this folder, and is rejected.
                final File dir = new File(activity.getCacheDir(), "actualizaciones").getCanonicalFile();
                if (ruta != null) {
                    final File apk = new File(ruta).getCanonicalFile();
                    // Solo APKs que estén directamente en la carpeta de actualizaciones del caché
                    if (
                        apk != null &&
                        ObjectUtils.areEqual(apk.getParentFile(), dir) && apk.isFile() &&
                        apk.getName().endsWith(".apk")
                    ) {
                        motivo = "otra_app";
                        final PackageManager pm = activity.getPackageManager();
                        // The same flag is used for both the archive and the installed package, so
                        // their signature sets are read the same way.
                        final int firmasFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
                        // Parses the APK file itself; a null result (an unparseable file) leaves
                        // motivo at "otra_app".
                        final PackageInfo delApk = pm.getPackageArchiveInfo(apk.getPath(), firmasFlag);
                        // Breaking out of this labelled block skips the version check and leaves
                        // motivo at "otra_app".
                        comprobar: {
                            if (
                                delApk != null &&
                                ObjectUtils.areEqual(delApk.packageName, activity.getPackageName())
                            ) {
                                final PackageInfo yaSoyYo = pm.getPackageInfo(activity.getPackageName(), firmasFlag);
                                // Si el APK trae firmas, alguna tiene que coincidir con las de la app instalada
                                final Set<?> firmasApk = ActivityHolder.getSignatures(delApk);
                                if (!firmasApk.isEmpty()) {
                                    final Collection<?> firmasMias = ActivityHolder.getSignatures(yaSoyYo);
                                    // Only whether this set is empty matters: a single shared
                                    // signature is enough to go on.
                                    final Set<Object> comunes = new LinkedHashSet<>();
                                    for (final Object firma : firmasApk) {
                                        if (firmasMias.contains(firma)) {
                                            comunes.add(firma);
                                        }
                                    }
                                    if (comunes.isEmpty()) {
                                        break comprobar;
                                    }
                                }
                                // Example: an APK with code 43 over an installed 42 sets motivo to
                                // null; 42 over 42 gives "no_es_mas_nueva".
                                final long nuevo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                    ? delApk.getLongVersionCode() : delApk.versionCode;
                                final long actual = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                    ? yaSoyYo.getLongVersionCode() : yaSoyYo.versionCode;
                                if (nuevo <= actual) {
                                    motivo = "no_es_mas_nueva";
                                } else {
                                    motivo = null;
                                }
                            }
                        }
                        if (motivo == null) {
                            // Permission is checked again at install time rather than relying on
                            // an earlier puedeInstalar reply.
                            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                                motivo = "sin_permiso";
                            } else {
                                // Uses the FileProvider authority built from the package name plus
                                // ".actualizaciones"; its rootMap maps each root name to a
                                // directory and is used below to build the content URI.
                                final ContentPathResolver ruteador = FileProvider.getPathStrategy(
                                    activity, activity.getPackageName() + ".actualizaciones", 0
                                );
                                final String enDisco;
                                try {
                                    enDisco = apk.getCanonicalPath();
                                } catch (IOException e) {
                                    throw new IllegalArgumentException("Failed to resolve canonical path for " + apk);
                                }
                                // La raíz configurada más específica que contiene el archivo
                                Map.Entry<?, ?> mejor = null;
                                // Example: with roots a -> /d/cache and b ->
                                // /d/cache/actualizaciones, the file
                                // /d/cache/actualizaciones/x.apk matches both, and b wins as the
                                // longer path.
                                for (final Map.Entry<?, ?> r : ((Map<?, ?>) ruteador.rootMap).entrySet()) {
                                    final String raiz = ((File) r.getValue()).getPath();
                                    final String normalEnDisco = FileProvider.removeTrailingSlash(enDisco);
                                    final String normalRaiz = FileProvider.removeTrailingSlash(raiz);
                                    // Appending "/" before the prefix test stops a root such as
                                    // /d/cache from matching a sibling such as /d/cache2/x.apk.
                                    if (
                                        (normalEnDisco.equals(normalRaiz) ||
                                            normalEnDisco.startsWith(normalRaiz + "/")) &&
                                        (mejor == null || raiz.length() > ((File) mejor.getValue()).getPath().length())
                                    ) {
                                        mejor = r;
                                    }
                                }
                                // No configured root holds the file: a warning is logged and the
                                // method returns here.
                                if (mejor == null) {
                                    Logger.warn(StringFormatter.format("Failed to find configured root that contains ", enDisco));
                                    return;
                                }
                                final String raizElegida = ((File) mejor.getValue()).getPath();
                                // Removes the root and the slash after it: root /r and file
                                // /r/x.apk give x.apk. A root that already ends in "/" has no
                                // extra character to skip.
                                final String relativo = raizElegida.endsWith("/")
                                    ? enDisco.substring(raizElegida.length())
                                    : enDisco.substring(raizElegida.length() + 1);
                                // The root name is fully encoded, while the relative part keeps
                                // "/" unescaped so that subfolder separators survive in the URI
                                // path.
                                final Uri content = new Uri.Builder().scheme("content").authority(ruteador.authority)
                                    .encodedPath(Uri.encode((String) mejor.getKey()) + "/" + Uri.encode(relativo, "/")).build();
                                // The read grant lets the receiving installer open the content
                                // URI.
                                final Intent abrir = new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(content, "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Set before starting, so a missing installer activity leaves
                                // "sin_instalador"; "ok" only means the intent was started.
                                motivo = "sin_instalador";
                                try {
                                    activity.startActivity(abrir);
                                    motivo = "ok";
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        }
                    }
                }
                result.success(motivo);
            } return;
            case "instalada": {
                // Flag 0 is enough here because only version fields are read. The reply map
                // carries the version name, the version code (long-based on P and above) and the
                // supported ABIs.
                final PackageInfo yo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
                final long codigo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? yo.getLongVersionCode() : yo.versionCode;
                result.success(StdFunctions.mapOf(new KeyValue[] {
                    new KeyValue("version", yo.versionName),
                    new KeyValue("codigo", Long.valueOf(codigo)),
                    new KeyValue("abis", CollectionUtils.asList(Build.SUPPORTED_ABIS))
                }));
            } return;
            }
            // Any method name not matched above in kind 0 ends here.
            result.notImplemented();
        } return;
        case 1: {
            // Kind 1 owner supplies the context, an optional task and the preferences used by the
            // shortcut calls.
            final ShortcutContext channel = (ShortcutContext) owner;
            switch (call.method) {
            case "pedirBoton": {
                // Pide al sistema poner una baldosa en el panel rápido (Android 13+)
                final Context con = channel.context;
                // Argument "i" indexes SHORTCUT_CLASSES and defaults to 0. A negative or
                // out-of-range index, or an Android version below 13, gets "no_se_puede".
                final Integer indice = (Integer) call.argument("i");
                final int n = indice != null ? indice : 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && n >= 0) {
                    final List<?> types = ShortcutTileService.SHORTCUT_CLASSES;
                    if (n < types.size()) {
                        final StatusBarManager sbm = con.getSystemService(StatusBarManager.class);
                        if (sbm == null) {
                            result.success("no_se_puede");
                            return;
                        }
                        // This session is shared with PlacementResultConsumer, and its handled
                        // flag keeps result from being answered twice.
                        final RequestSession sesion = new RequestSession();
                        try {
                            // The label comes from the index: 0 uses boton_rapido_1, 1 uses
                            // boton_rapido_2, any other uses boton_rapido_3. The result callback
                            // runs on the main executor.
                            sbm.requestAddTileService(
                                new ComponentName(con, (Class<?>) types.get(n)),
                                con.getString(n == 0 ? R.string.boton_rapido_1 : n == 1 ? R.string.boton_rapido_2 : R.string.boton_rapido_3),
                                Icon.createWithResource(con, R.drawable.atajo_rapido_logo),
                                con.getMainExecutor(), new PlacementResultConsumer(sesion, result, con, n)
                            );
                            // No reply here: the consumer answers once the system reports the
                            // placement outcome.
                            return;
                        } catch (Exception e) {
                            // El consumidor pudo haber respondido ya: se responde una sola vez
                            if (!sesion.handled) {
                                sesion.handled = true;
                                result.success("no_se_puede");
                            }
                            return;
                        }
                    }
                }
                result.success("no_se_puede");
            } return;
            case "pintar": {
                // A missing "foto" changes nothing, but the call still succeeds with null.
                final String foto = (String) call.argument("foto");
                if (foto != null) {
                    final Context con = channel.context;
                    con.getSharedPreferences("atajos", Context.MODE_PRIVATE).edit()
                        .putString("foto", foto).apply();
                    // Invalida lo ya pintado para que se vuelva a pintar con la foto nueva
                    ShortcutStateCache.version++;
                    final LinkedHashMap<?, ?> cache = ShortcutStateCache.cache;
                    // The cache is cleared while holding the map's own monitor.
                    synchronized (cache) {
                        cache.clear();
                    }
                    // Runs after the new photo is stored and the cache cleared, so the refresh
                    // cannot reuse stale drawings.
                    ShortcutActions.refreshAll(channel.context);
                }
                result.success(null);
            } return;
            case "listo": {
                // Task is optional; with none set, "listo" simply succeeds.
                final Task task = channel.task;
                if (task != null) {
                    task.call();
                }
                result.success(null);
            } return;
            case "ponerWidget": {
                final Context con = channel.context;
                final AppWidgetManager mgr = AppWidgetManager.getInstance(con);
                // The pin request is only made when supported. "pedido" means the request was
                // issued, not that the user placed the widget.
                final boolean ok = mgr.isRequestPinAppWidgetSupported()
                    && mgr.requestPinAppWidget(new ComponentName(con, WidgetDeAtajos.class), null, null);
                result.success(ok ? "pedido" : "no_se_puede");
            } return;
            case "widgetsPuestos": {
                final Context con = channel.context;
                // The reply is the number of widget ids currently placed for WidgetDeAtajos, which
                // is 0 when there are none.
                final int[] puestos = AppWidgetManager.getInstance(con)
                    .getAppWidgetIds(new ComponentName(con, WidgetDeAtajos.class));
                result.success(puestos.length);
            } return;
            case "tomarApertura": {
                // Se entrega una sola vez
                final Map<?, ?> apertura = SignatureProvider.pendingOpening;
                SignatureProvider.pendingOpening = null;
                // The reply is null when nothing is pending or it was already taken.
                result.success(apertura);
            } return;
            case "botonesPuestos": {
                // Qué baldosas del panel rápido están puestas
                final List<?> types = ShortcutTileService.SHORTCUT_CLASSES;
                final SharedPreferences p = channel.context.getSharedPreferences("atajos", Context.MODE_PRIVATE);
                final int cuantas = types.size();
                final ArrayList<Boolean> puestos = new ArrayList<>(cuantas);
                // One entry per tile class, read from keys "boton.<b>.puesto" with a default of
                // false. With three classes and only the first set, the reply is [true, false,
                // false].
                for (int b = 0; b < cuantas; b++) {
                    puestos.add(Boolean.valueOf(p.getBoolean("boton." + b + ".puesto", false)));
                }
                result.success(puestos);
            } return;
            }
            result.notImplemented();
        } return;
        case 4: {
            // Solo se abren enlaces HTTPS o de la red local
            final MainActivity self = (MainActivity) owner;
            final String url = (String) call.argument("url");
            final boolean abierta = call.method.equals("abrir") &&
                url != null &&
                (url.startsWith("https://") || esDireccionLocal(url));
            if (abierta) {
                try {
                    // CATEGORY_BROWSABLE limits handling to activities that accept links from a
                    // browser.
                    self.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addCategory(Intent.CATEGORY_BROWSABLE));
                    result.success(Boolean.TRUE);
                } catch (ActivityNotFoundException e) {
                    result.success(Boolean.FALSE);
                }
            } else {
                result.success(Boolean.FALSE);
            }
        } return;
        case 5: {
            // Kind 5 owner supplies the activity, a main-thread handler and the pinning state.
            final ScreenLockState estado = (ScreenLockState) owner;
            final Handler main = estado.handler;
            final Activity activity = estado.activity;
            switch (call.method) {
            case "estado": {
                result.success(estado.describe());
            } return;
            case "brillo": {
                final Double valor = (Double) call.argument("valor");
                // A missing value becomes -1. Negative values hand brightness back to the system,
                // and the rest are held within 0.01 to 1: 0.005 becomes 0.01 and 1.7 becomes 1.0.
                final float v = (float) (valor != null ? valor.doubleValue() : -1.0);
                final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // -1 le devuelve el brillo al sistema
                lp.screenBrightness = v < 0.0F ? -1.0F : v < 0.01F ? 0.01F : v > 1.0F ? 1.0F : v;
                activity.getWindow().setAttributes(lp);
                result.success(null);
            } return;
            case "poner": {
                // Only an explicit Boolean.TRUE activates; a missing or other value deactivates.
                // Deactivating also clears quiereFijar, so refijar will not pin again.
                final boolean block = ObjectUtils.areEqual(call.argument("activa"), Boolean.TRUE);
                final SharedPreferences.Editor prefs = activity.getSharedPreferences("oneiot_pared", Context.MODE_PRIVATE).edit()
                    .putBoolean("activa", block);
                if (!block) {
                    prefs.putBoolean("quiereFijar", false);
                }
                prefs.apply();
                // The state object is updated after the preference edit is queued with apply.
                estado.setActive(block);
                result.success(null);
            } return;
            case "abrirPermisoDeAbrirse": {
                // Opens the overlay-permission settings for this package; the reply is true only
                // if the screen started.
                final Intent ida = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())
                );
                boolean puede = false;
                try {
                    activity.startActivity(ida.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    puede = true;
                } catch (ActivityNotFoundException | SecurityException e) {
                }
                result.success(puede);
            } return;
            case "abrirAjustesDeFijar": {
                // Opens the security settings, where screen pinning is set up, with the same
                // true/false reply as above.
                final Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                boolean puede = false;
                try {
                    activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    puede = true;
                } catch (ActivityNotFoundException | SecurityException e) {
                }
                result.success(puede);
            } return;
            case "fijar": {
                // The wish to pin is stored before trying, so refijar can restore it later even if
                // startLockTask fails here.
                activity.getSharedPreferences("oneiot_pared", Context.MODE_PRIVATE).edit()
                    .putBoolean("quiereFijar", true)
                    .apply();
                try {
                    // Any exception from startLockTask is ignored; the delayed reply below still
                    // runs.
                    activity.startLockTask();
                } catch (Exception e) {
                }
                // Se responde cuando el sistema ya ha tenido tiempo de fijar la pantalla
                main.postDelayed(new LockTaskReply(result, estado, 0), 400L);
            } return;
            case "soltar": {
                // "unRato" suelta sin olvidar que se quería fijar
                if (!ObjectUtils.areEqual(call.argument("unRato"), Boolean.TRUE)) {
                    activity.getSharedPreferences("oneiot_pared", Context.MODE_PRIVATE).edit()
                        .putBoolean("quiereFijar", false)
                        .apply();
                }
                try {
                    // Exceptions are ignored here too, so "soltar" always replies null.
                    activity.stopLockTask();
                } catch (Exception e) {
                }
                result.success(null);
            } return;
            case "refijar": {
                // Vuelve a fijar si la pared está activa, se quería fijar y no hay lock task
                final SharedPreferences pack = activity.getSharedPreferences("oneiot_pared", Context.MODE_PRIVATE);
                // All three must hold: the wall is active, pinning was wanted, and no lock task is
                // running now.
                if (pack.getBoolean("activa", false) &&
                    pack.getBoolean("quiereFijar", false) &&
                    ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                    .getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE
                ) {
                    try {
                        activity.startLockTask();
                    } catch (Exception e) {
                    }
                }
                // The delayed reply is posted whether or not a new pin was attempted.
                main.postDelayed(new LockTaskReply(result, estado, 1), 400L);
            } return;
            case "salirUnRato": {
                final Integer segundos = (Integer) call.argument("segundos");
                // The 1000L makes the product long. The default is 60 seconds; with 30 seconds at
                // elapsedRealtime 100000, quietUntil becomes 130000.
                estado.quietUntil = (segundos != null ? segundos.intValue() : 60) * 1000L +
                    SystemClock.elapsedRealtime();
                result.success(null);
            } return;
            }
            result.notImplemented();
        } return;
        case 6: {
            // Kind 6 owner holds the connectivity manager, the current network callback, the bound
            // network and the executor.
            final WifiBridge br = (WifiBridge) owner;
            switch (call.method) {
            case "conectar": {
                final Object args = call.arguments;
                final Map<?, ?> a = args instanceof Map ? (Map<?, ?>) args : null;
                // WifiNetworkSpecifier needs Android 10 (Q), so older systems get "android_viejo".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    result.success(StdFunctions.mapOf(new KeyValue[] {
                        new KeyValue("ok", Boolean.FALSE),
                        new KeyValue("motivo", "android_viejo")
                    }));
                    return;
                }
                final Object redObj = a != null ? a.get("red") : null;
                final String red = redObj instanceof String ? (String) redObj : null;
                final Object claveObj = a != null ? a.get("clave") : null;
                final String clave = claveObj instanceof String ? (String) claveObj : null;
                final Object espObj = a != null ? a.get("esperaMs") : null;
                final Number espN = espObj instanceof Number ? (Number) espObj : null;
                // The timeout defaults to 45000 ms and goes through coerceIn with bounds 5000 and
                // 120000.
                final int espera = StdFunctions.coerceIn(espN != null ? espN.intValue() : 45000, 5000, 120000);
                if (red == null || red.length() == 0) {
                    result.success(StdFunctions.mapOf(new KeyValue[] {
                        new KeyValue("ok", Boolean.FALSE),
                        new KeyValue("motivo", "sin_red")
                    }));
                } else {
                    // Soltar antes la red pedida anteriormente
                    br.release();
                    final WifiNetworkSpecifier.Builder b = WifiSpecifierBuilder.builder()
                        .setSsid(red);
                    // A missing or empty password leaves the specifier without a passphrase.
                    if (clave != null && clave.length() != 0) {
                        WifiSpecifierBuilder.setPassphrase(b, clave);
                    }
                    final WifiNetworkSpecifier esp = b.build();
                    // La red del equipo se pide sin exigir que tenga internet
                    final NetworkRequest req = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(esp)
                        .build();
                    // The session is shared by the callback and the catch blocks below, which
                    // reply through replyOnce with it.
                    final RequestSession sesion = new RequestSession();
                    final DeviceNetworkCallback callback = new DeviceNetworkCallback(br, sesion, result);
                    try {
                        // The callback is stored before the request so that DeviceNetworkCallback and
                        // release() can find it. It is cleared again if the request throws.
                        br.networkCallback = callback;
                        // The network request is given the espera value as its timeout in
                        // milliseconds.
                        br.connectivityManager.requestNetwork(req, callback, espera);
                    } catch (SecurityException e) {
                        br.networkCallback = null;
                        // A SecurityException maps to "sin_permiso"; any other failure maps to
                        // "no_aparecio".
                        WifiBridge.replyOnce(br, sesion, result, StdFunctions.mapOf(new KeyValue[] {
                            new KeyValue("ok", Boolean.FALSE),
                            new KeyValue("motivo", "sin_permiso")
                        }));
                    } catch (Exception e) {
                        br.networkCallback = null;
                        WifiBridge.replyOnce(br, sesion, result, StdFunctions.mapOf(new KeyValue[] {
                            new KeyValue("ok", Boolean.FALSE),
                            new KeyValue("motivo", "no_aparecio")
                        }));
                    }
                }
            } return;
            case "puede": {
                // The reply is true only on Android 10 (Q) or later, the same bound that
                // "conectar" checks.
                result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
            } return;
            case "soltar": {
                // Releases the current network request, and the call always replies true.
                br.release();
                result.success(Boolean.TRUE);
            } return;
            case "pedir": {
                // Solo se piden páginas del propio equipo, por su red
                final Object args = call.arguments;
                final Map<?, ?> a = args instanceof Map ? (Map<?, ?>) args : null;
                final Object urlObj = a != null ? a.get("url") : null;
                final String url = urlObj instanceof String ? (String) urlObj : null;
                final Object espObj = a != null ? a.get("espera") : null;
                final Number espN = espObj instanceof Number ? (Number) espObj : null;
                // The wait defaults to 8000 ms and goes through coerceIn with bounds 1000 and
                // 30000.
                final int espera = StdFunctions.coerceIn(espN != null ? espN.intValue() : 8000, 1000, 30000);
                final Network boundNetwork = br.boundNetwork;
                // The URL is checked before the network, so a foreign URL is refused even when a
                // network is bound.
                if (url == null || !url.startsWith("http://192.168.4.1/")) {
                    result.error("sin_red", "Solo la p\u00e1gina de la red propia del equipo", null);
                } else if (boundNetwork == null) {
                    result.error("sin_red", "No hay red del equipo", null);
                } else {
                    // The request runs on the bridge's executor, pinned to the bound network, and
                    // LocalRequest answers result.
                    br.executor.execute(new LocalRequest(boundNetwork, url, espera, br, result));
                }
            } return;
            }
            result.notImplemented();
        } return;
        }
        // Reached for any kind other than 0, 1, 4, 5 and 6.
        final NetworkInspector inspector = (NetworkInspector) owner;
        switch (call.method) {
        case "tomarMulticast": {
            boolean tomado = false;
            try {
                // The lock is created once and kept in the inspector. Not being reference counted,
                // repeated acquires hold it once and one release frees it.
                final WifiManager wm =
                    (WifiManager) inspector.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiManager.MulticastLock bloqueo = inspector.multicastLock;
                if (bloqueo == null) {
                    bloqueo = wm.createMulticastLock("oneiot-mdns");
                    bloqueo.setReferenceCounted(false);
                    inspector.multicastLock = bloqueo;
                }
                // Acquiring only when not held keeps repeated calls harmless; any exception makes
                // the reply false.
                if (!bloqueo.isHeld()) {
                    bloqueo.acquire();
                }
                tomado = true;
            } catch (Exception e) {
            }
            result.success(tomado);
        } return;
        case "soltarMulticast": {
            try {
                final WifiManager.MulticastLock ml = inspector.multicastLock;
                // Release only when held; the reply is true even if nothing was held or an
                // exception was swallowed.
                if (ml != null && ml.isHeld()) {
                    ml.release();
                }
            } catch (Exception e) {
            }
            result.success(Boolean.TRUE);
        } return;
        case "atadaAlWifi": {
            result.success(inspector.boundNetwork != null);
        } return;
        case "equiposEn": {
            // Solo se guardan las entradas que son texto
            final Object lista = call.arguments;
            final List<String> equipos;
            // Non-string items are dropped, so ["a", 3, "b"] stores ["a", "b"]; a non-list
            // argument stores EmptyListValue.INSTANCE.
            if (lista instanceof List) {
                final ArrayList<String> cadenas = new ArrayList<>();
                for (final Object item : (List<?>) lista) {
                    if (item instanceof String) {
                        cadenas.add((String) item);
                    }
                }
                equipos = cadenas;
            } else {
                equipos = EmptyListValue.INSTANCE;
            }
            inspector.allowedDevices = equipos;
            inspector.applyDevices();
            // Replies whether a network is bound after applyDevices has run.
            result.success(inspector.boundNetwork != null);
        } return;
        case "pedirPorDefecto": {
            final Object args = call.arguments;
            final Map<?, ?> a = args instanceof Map ? (Map<?, ?>) args : null;
            final Object urlObj = a != null ? a.get("url") : null;
            final String url = urlObj instanceof String ? (String) urlObj : null;
            final Object metodoObj = a != null ? a.get("metodo") : null;
            // The method defaults to "GET" when it is missing or not a string.
            final String metodo = metodoObj instanceof String ? (String) metodoObj : "GET";
            if (url == null || !url.startsWith("https://")) {
                result.error("sin_red", "Solo HTTPS", null);
            } else {
                // Map a is non-null here, because a non-null url can only come from it.
                final Object cabecerasObj = a.get("cabeceras");
                final Map<?, ?> cabecera = cabecerasObj instanceof Map ? (Map<?, ?>) cabecerasObj : null;
                final Object cuerpoObj = a.get("cuerpo");
                // The body is used only when it arrives as a byte array; otherwise it is null.
                final byte[] cuerpo = cuerpoObj instanceof byte[] ? (byte[]) cuerpoObj : null;
                final Object espObj = a.get("espera");
                final Number espN = espObj instanceof Number ? (Number) espObj : null;
                // The timeout defaults to 15000 ms and goes through coerceIn with bounds 1000 and
                // 60000.
                final int espera = StdFunctions.coerceIn(espN != null ? espN.intValue() : 15000, 1000, 60000);
                final Map<?, ?> cabeceras = cabecera != null ? cabecera : EmptyMapValue.INSTANCE;
                inspector.executor.execute(new HttpRequest(
                    inspector, url, metodo, espera, cabeceras, cuerpo,
                    result
                ));
            }
        } return;
        case "redLocal": {
            // La red WiFi que se encuentre y, si no hay, la red por defecto
            final Network activa = inspector.connectivity.getActiveNetwork();
            // A Wi-Fi network found by the inspector takes priority over the active network.
            Network red = inspector.findWifiNetwork();
            if (red == null) {
                if (activa == null) {
                    result.success(null);
                    return;
                }
                red = activa;
            }
            final NetworkCapabilities caps = inspector.connectivity.getNetworkCapabilities(red);
            // With no IPv4 address on the chosen network, the reply is null.
            final LinkAddress b = NetworkInspector.findIpv4Address(inspector.connectivity.getLinkProperties(red));
            Object respuesta = null;
            if (b != null) {
                final String ip = b.getAddress().getHostAddress();
                final Integer prefijo = b.getPrefixLength();
                final Boolean wifi = NetworkInspector.isWifi(caps);
                // This is true whenever the code fell back to the active network, or when the
                // Wi-Fi network found is also the default.
                final Boolean porDefecto = red.equals(activa);
                final LinkProperties propiedades = inspector.connectivity.getLinkProperties(red);
                respuesta = StdFunctions.mapOf(new KeyValue[] {
                    new KeyValue("ip", ip),
                    new KeyValue("prefijo", prefijo),
                    new KeyValue("wifi", wifi),
                    new KeyValue("porDefecto", porDefecto),
                    new KeyValue("interfaz", propiedades != null ? propiedades.getInterfaceName() : null),
                    // Internet validado por el sistema en esta red
                    new KeyValue("internet", Boolean.valueOf(caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))),
                    new KeyValue("atada", Boolean.valueOf(inspector.boundNetwork != null))
                });
            }
            result.success(respuesta);
        } return;
        }
        result.notImplemented();
    }

    /** Direcciones http de la red local: nombres .local o IPv4 privadas (10/8, 172.16/12, 192.168/16). */
    private static boolean esDireccionLocal(String url) {
        final Uri uri;
        try {
            // Any exception while parsing the URL counts as not local.
            uri = Uri.parse(url);
        } catch (Exception e) {
            return false;
        }
        // Only plain http qualifies here; https URLs are accepted separately by the caller.
        if (!ObjectUtils.areEqual(uri.getScheme(), "http")) {
            return false;
        }
        final String host = uri.getHost();
        if (host == null) {
            return false;
        }
        // Any host ending in ".local" qualifies, with no further checks.
        if (host.endsWith(".local")) {
            return true;
        }
        // The -1 limit keeps trailing empty parts: "10.0.0." gives four parts with an empty last
        // one, which becomes null and is rejected.
        final String[] partes = host.split("\\.", -1);
        final ArrayList<Integer> octetos = new ArrayList<>(partes.length);
        for (final String parte : partes) {
            octetos.add(aEnteroONulo(parte));
        }
        // Exactly four parts are needed, so "10.0.0.1.5" is rejected.
        if (octetos.size() != 4) {
            return false;
        }
        for (final Integer octeto : octetos) {
            if (octeto == null || octeto.intValue() < 0 || octeto.intValue() > 255) {
                return false;
            }
        }
        final int primero = octetos.get(0).intValue();
        final int segundo = octetos.get(1).intValue();
        return primero == 10 || (primero == 192 && segundo == 168) || (primero == 172 && 16 <= segundo && segundo < 32);
    }

    /** Entero en base 10 con signo opcional, o null si no lo es o desborda. */
    private static Integer aEnteroONulo(String texto) {
        // An empty string gives null; a lone "+" or "-" is caught just below.
        final int largo = texto.length();
        if (largo == 0) {
            return null;
        }
        final char primero = texto.charAt(0);
        // A positive value may reach -Integer.MAX_VALUE while still negative; a "-" sign lowers
        // the limit to Integer.MIN_VALUE.
        int limite = -Integer.MAX_VALUE;
        int inicio;
        boolean negativo;
        // Any first character below '0' must be a sign; "+" or "-" are accepted and anything else
        // gives null.
        if (primero < '0') {
            if (largo == 1) {
                return null;
            }
            inicio = 1;
            if (primero == '-') {
                negativo = true;
                limite = Integer.MIN_VALUE;
            } else if (primero == '+') {
                negativo = false;
            } else {
                return null;
            }
        } else {
            inicio = 0;
            negativo = false;
        }
        // Se acumula en negativo para poder llegar a Integer.MIN_VALUE
        final int limiteAntesDeMultiplicar = limite / 10;
        int acumulado = 0;
        for (int i = inicio; i < largo; i++) {
            final int digito = Character.digit(texto.charAt(i), 10);
            if (digito < 0) {
                return null;
            }
            // Rejects a value that would pass the limit when multiplied by 10.
            if (acumulado < limiteAntesDeMultiplicar) {
                return null;
            }
            acumulado *= 10;
            // For "2147483648", the nine digits make -214748364, times 10 is -2147483640, and the
            // limit plus 8 is -2147483639, so null. For "-2147483648" the limit plus 8 is
            // -2147483640, so it passes and ends at MIN_VALUE.
            if (acumulado < limite + digito) {
                return null;
            }
            acumulado -= digito;
        }
        // A positive result is the negation of the negative total; a negative one is returned as
        // it is.
        return negativo ? Integer.valueOf(acumulado) : Integer.valueOf(-acumulado);
    }
}
