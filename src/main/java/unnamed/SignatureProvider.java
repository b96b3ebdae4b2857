/*
 * A random secret made once per install and kept in the "atajos" preferences keys an HMAC-SHA256,
 * whose Base64 result createIntent puts on each shortcut intent. handleIntent recomputes that
 * value and compares it with the intent's. On a match it replaces pendingOpening with a fresh map
 * of what the intent asks for. handleIntent calls sign itself, so no call order is needed for the
 * secret to exist.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the app's own shortcut intents with a secret made once per install, so that only they open a
 * control; what a signed intent asks for waits in pendingOpening until the UI side takes it.
 */
public final class SignatureProvider {
    public static final SignatureProvider INSTANCE = new SignatureProvider();
    public static final String PREFIX = "com.syvedex.oneiot.atajo.";
    public static Map pendingOpening;

    /**
     * synchronized so that two first calls can't each make and store a different secret.
     */
    public synchronized String sign(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("atajos", Context.MODE_PRIVATE);
        String secret = prefs.getString("secreto", null);
        if (secret == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            secret = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit() writes before it returns, so the secret is stored before any signature made
            // with it leaves the app.
            prefs.edit().putString("secreto", secret).commit();
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.decode(secret, Base64.NO_WRAP), "HmacSHA256"));
            // The signed message is always "atajo", so every intent from one install carries the
            // same signature.
            return Base64.encodeToString(mac.doFinal("atajo".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception in an unchecked one, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** True when the intent carries this install's signature; then pendingOpening holds what it asks. */
    public boolean handleIntent(Context context, Intent intent) {
        String firma = intent != null ? intent.getStringExtra(PREFIX + "firma") : null;
        // MessageDigest.isEqual compares every byte, so the time taken doesn't depend on where the
        // two values first differ.
        if (firma == null || !MessageDigest.isEqual(firma.getBytes(StandardCharsets.UTF_8), sign(context).getBytes(StandardCharsets.UTF_8))) {
            return false;
        }
        // A signed intent with neither extra still returns true and leaves an empty map.
        LinkedHashMap opening = new LinkedHashMap();
        String control = intent.getStringExtra(PREFIX + "control");
        if (control != null) {
            opening.put("control", control);
            // "tocar" defaults to false when the control came without it.
            opening.put("tocar", intent.getBooleanExtra(PREFIX + "tocar", false));
        }
        if (intent.getBooleanExtra(PREFIX + "atajos", false)) {
            opening.put("atajos", Boolean.TRUE);
        }
        pendingOpening = opening;
        return true;
    }
}
