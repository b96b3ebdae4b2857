/*
 * Holds short-lived shortcut results in a process-wide map keyed by item key and overlays them
 * onto shortcut items read from a saved snapshot. storeState records a value and message with an
 * expiry time, and removeState drops one. applyCachedState merges an unexpired entry into a new
 * ShortcutItem. loadState parses the snapshot stored in preferences atajos under key foto and runs
 * every widget and button item through applyCachedState. Every access to the map synchronises on
 * it.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ShortcutStateCache {
    public static final LinkedHashMap cache = new LinkedHashMap();
    public static volatile int version = 0;

    public static ShortcutItem applyCachedState(ShortcutItem shortcutItem) {
        if (shortcutItem == null) {
            return null;
        }
        LinkedHashMap linkedHashMap = cache;
        CachedState cachedState;
        synchronized (linkedHashMap) {
            cachedState = (CachedState) linkedHashMap.get(shortcutItem.key);
        }
        if (cachedState == null) {
            return shortcutItem;
        }
        // An expired entry is dropped on read, unless another store replaced it meanwhile, and the
        // item comes back unchanged.
        if (cachedState.expiresAt.longValue() < System.currentTimeMillis()) {
            synchronized (linkedHashMap) {
                linkedHashMap.remove(shortcutItem.key, cachedState);
            }
            return shortcutItem;
        }
        // The message maps to a status: Hecho gives bueno, No salió or No sé si lo hizo give malo,
        // a count such as 2 de 3 also gives malo, and any other message gives atencion.
        String status = !ObjectUtils.areEqual(cachedState.message, "Hecho") ? (ObjectUtils.areEqual(cachedState.message, "No salió") || ObjectUtils.areEqual(cachedState.message, "No sé si lo hizo")) ? "malo" : Pattern.compile("^\\d+ de \\d+$").matcher((CharSequence) cachedState.message).matches() ? "malo" : "atencion" : "bueno";
        // The cached value wins, and the item's own value fills in only when the cache stored
        // null.
        Boolean value = (Boolean) cachedState.value;
        if (value == null) {
            value = shortcutItem.value;
        }
        // The on/off text is rewritten only when both values are present, Encendido for TRUE and
        // Apagado otherwise. The entry's expiry time is carried into the new item.
        String stateText = (cachedState.value != null && shortcutItem.value != null) ? (cachedState.value.equals(Boolean.TRUE) ? "Encendido" : "Apagado") : shortcutItem.stateText;
        return new ShortcutItem(shortcutItem.key, shortcutItem.label, shortcutItem.action, shortcutItem.icon, stateText, value, (String) cachedState.message, status, shortcutItem.enabled, cachedState.expiresAt.longValue());
    }

    public static ShortcutSettings loadState(Context context) {
        String snapshot = context.getSharedPreferences("atajos", Context.MODE_PRIVATE).getString("foto", null);
        JSONObject jsonObject = null;
        if (snapshot != null) {
            try {
                jsonObject = new JSONObject(snapshot);
            } catch (Exception unused) {
            }
        }
        // A missing or unparsable snapshot yields defaults: no session, no controls, no text mode,
        // time 0, no widgets and three empty button slots. Once a snapshot exists, a missing
        // hayControles counts as true instead.
        if (jsonObject == null) {
            List emptyButtons = CollectionUtils.asList(null, null, null);
            List defaults = EmptyListValue.INSTANCE;
            return new ShortcutSettings(false, false, null, 0L, defaults, emptyButtons);
        }
        JSONArray widgets = jsonObject.optJSONArray("widget");
        if (widgets == null) {
            widgets = new JSONArray();
        }
        JSONArray buttons = jsonObject.optJSONArray("botones");
        if (buttons == null) {
            buttons = new JSONArray();
        }
        boolean session = jsonObject.optBoolean("sesion", false);
        boolean hasControls = jsonObject.optBoolean("hayControles", true);
        String textMode;
        if (jsonObject.isNull("modoTexto")) {
            textMode = null;
        } else {
            String text = jsonObject.optString("modoTexto");
            // An absent, JSON-null or empty modoTexto all become null.
            textMode = text.length() == 0 ? null : text;
        }
        long optLong = jsonObject.optLong("en", 0L);
        IntRange widgetRange = ObjectUtils.range(0, widgets.length());
        ArrayList widgetItems = new ArrayList();
        Iterator widgetIterator = widgetRange.iterator();
        while (true) {
            RangeIterator rangeIterator = (RangeIterator) widgetIterator;
            if (!rangeIterator.hasNext) {
                break;
            }
            // Widget entries that come back null are left out, so the list can be shorter than the
            // array.
            ShortcutItem item = applyCachedState(ShortcutActions.parseItem(widgets.optJSONObject(rangeIterator.nextInt())));
            if (item != null) {
                widgetItems.add(item);
            }
        }
        // Always three button slots, missing ones are null
        IntRange buttonRange = ObjectUtils.range(0, 3);
        ArrayList buttonItems = new ArrayList(CollectionSizes.sizeOf(buttonRange));
        Iterator buttonIterator = buttonRange.iterator();
        while (true) {
            RangeIterator buttonRangeIterator = (RangeIterator) buttonIterator;
            if (!buttonRangeIterator.hasNext) {
                return new ShortcutSettings(session, hasControls, textMode, optLong, widgetItems, buttonItems);
            }
            int index = buttonRangeIterator.nextInt();
            // Unlike widgets, null buttons keep their slot; a one-element botones array gives
            // item, null, null.
            buttonItems.add(index < buttons.length() ? applyCachedState(ShortcutActions.parseItem(buttons.optJSONObject(index))) : null);
        }
    }

    public static void storeState(String key, Boolean bool, String message, long durationMillis) {
        LinkedHashMap linkedHashMap = cache;
        synchronized (linkedHashMap) {
            // The expiry is absolute: storing with durationMillis 5000 keeps the entry readable
            // for five seconds after this call.
            linkedHashMap.put(key, new CachedState(bool, message, Long.valueOf(System.currentTimeMillis() + durationMillis)));
        }
    }

    public static void removeState(String key) {
        LinkedHashMap linkedHashMap = cache;
        synchronized (linkedHashMap) {
            // Removal ignores expiry and does nothing when the key is absent.
            CachedState cachedState = (CachedState) linkedHashMap.remove(key);
        }
    }
}
