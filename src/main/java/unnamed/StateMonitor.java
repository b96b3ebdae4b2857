/*
 * Registers itself for Wi-Fi networks on construction. Any new Wi-Fi network, and any lost one,
 * makes the inspector reapply its device list. Losing the network the process is bound to first
 * drops that binding. stop must be called to end the callbacks.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

/** Keeps the inspector's binding on the Wi-Fi network as Wi-Fi networks come and go. */
public final class StateMonitor extends ConnectivityManager.NetworkCallback {
    public final NetworkInspector inspector;

    public StateMonitor(NetworkInspector inspector) {
        this.inspector = inspector;
        // The Handler on the main looper makes every callback run on the main thread.
        inspector.connectivity.registerNetworkCallback(
            new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
            this, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onAvailable(Network network) {
        inspector.applyDevices();
    }

    @Override
    public void onLost(Network network) {
        // Other Wi-Fi networks going away leave the binding as it is.
        if (network.equals(inspector.boundNetwork)) {
            inspector.connectivity.bindProcessToNetwork(null);
            inspector.boundNetwork = null;
        }
        inspector.applyDevices();
    }

    public void stop() {
        inspector.connectivity.unregisterNetworkCallback(this);
    }
}
