/*
 * Holds the connectivity manager, a cached thread pool and the state of the process binding.
 * applyDevices compares the Wi-Fi network it wants with the one bound now, and rebinds only when
 * they differ. The static helpers pick out Wi-Fi capabilities and IPv4 link addresses.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The local network: the Wi-Fi network the app binds to while it has devices to reach there. */
public final class NetworkInspector {
    public final Context appContext;
    public final ConnectivityManager connectivity;
    /**
     * Threads are made on demand and reused once free.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public WifiManager.MulticastLock multicastLock;
    public Network boundNetwork;
    /**
     * Starts empty, so nothing is bound until a list is set.
     */
    public List<String> allowedDevices = EmptyListValue.INSTANCE;

    public NetworkInspector(Context context) {
        this.appContext = context.getApplicationContext();
        this.connectivity = appContext.getSystemService(ConnectivityManager.class);
    }

    /** With devices listed, binds the app to the Wi-Fi network so they can be reached; with none, unbinds. */
    public void applyDevices() {
        // An empty list asks for null, which removes the binding.
        Network wifi = allowedDevices.isEmpty() ? null : findWifiNetwork();
        if (!ObjectUtils.areEqual(wifi, boundNetwork)) {
            // When bindProcessToNetwork returns false, boundNetwork is cleared, so the next call
            // sees a difference and tries again.
            boundNetwork = connectivity.bindProcessToNetwork(wifi) ? wifi : null;
        }
    }

    public Network findWifiNetwork() {
        // Takes the first network with Wi-Fi transport, in the order getAllNetworks gives; if
        // there is none, the result is null.
        for (Network network : connectivity.getAllNetworks()) {
            if (isWifi(connectivity.getNetworkCapabilities(network))) {
                return network;
            }
        }
        return null;
    }

    public static LinkAddress findIpv4Address(LinkProperties properties) {
        if (properties != null) {
            for (LinkAddress address : properties.getLinkAddresses()) {
                // Skips IPv6 addresses and returns the first IPv4 one; null properties, or no IPv4
                // address, give null.
                if (address.getAddress() instanceof Inet4Address) {
                    return address;
                }
            }
        }
        return null;
    }

    public static boolean isWifi(NetworkCapabilities capabilities) {
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
