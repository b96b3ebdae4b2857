/*
 * Callbacks from a network request made by WifiBridge. onAvailable and onUnavailable both reply
 * through WifiBridge.replyOnce with the shared session, so only the first of them answers. onLost
 * only clears the bound network.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

/** The request for a device's network: its first outcome answers "conectar". */
public final class DeviceNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final WifiBridge bridge;
    public final RequestSession session;
    public final MethodResult result;

    public DeviceNetworkCallback(WifiBridge bridge, RequestSession session, MethodResult result) {
        this.bridge = bridge;
        this.session = session;
        this.result = result;
    }

    @Override
    public void onAvailable(Network network) {
        // Kept on the bridge so that onLost can recognise this network and other code can reach
        // it.
        bridge.boundNetwork = network;
        WifiBridge.replyOnce(bridge, session, result, StdFunctions.mapOf(new KeyValue[] {new KeyValue("ok", Boolean.TRUE)}));
    }

    @Override
    public void onUnavailable() {
        // The system has let go of the request already.
        bridge.networkCallback = null;
        WifiBridge.replyOnce(bridge, session, result, StdFunctions.mapOf(new KeyValue[] {
            new KeyValue("ok", Boolean.FALSE),
            new KeyValue("motivo", "no_aparecio")
        }));
    }

    @Override
    public void onLost(Network network) {
        // Losses of networks other than the bound one are ignored.
        if (network.equals(bridge.boundNetwork)) {
            bridge.boundNetwork = null;
        }
    }
}
