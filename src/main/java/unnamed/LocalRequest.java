/*
 * Runs on a worker thread and goes straight to HttpRequest.fetch over the given network, with no
 * headers and no body.
 */
package unnamed;

import android.net.Network;

/**
 * GET of a page of the device, over its own network. The device answers at 192.168.4.1; the system
 * property oneiot.equipo (host[:port]) points that address elsewhere, such as at this machine.
 */
public final class LocalRequest implements Runnable {
    public final Network network;
    public final String url;
    public final int timeout;
    public final WifiBridge bridge;
    public final MethodResult result;

    public LocalRequest(Network network, String url, int timeout, WifiBridge bridge, MethodResult result) {
        this.network = network;
        this.url = url;
        this.timeout = timeout;
        this.bridge = bridge;
        this.result = result;
    }

    @Override
    public void run() {
        String device = "http://" + System.getProperty("oneiot.equipo", "192.168.4.1") + "/";
        HttpRequest.fetch(network, url.replaceFirst("^http://192\\.168\\.4\\.1/", device), "GET", timeout,
            EmptyMapValue.INSTANCE, null, result);
    }
}
