/*
 * Thin wrappers for building a WifiNetworkSpecifier; the key is set as a WPA2 passphrase.
 */
package unnamed;

import android.net.wifi.WifiNetworkSpecifier;

public abstract class WifiSpecifierBuilder {
    public static WifiNetworkSpecifier.Builder builder() {
        return new WifiNetworkSpecifier.Builder();
    }

    public static void setPassphrase(WifiNetworkSpecifier.Builder builder, String key) {
        builder.setWpa2Passphrase(key);
    }
}
