/*
 * Holds the callback of the current Wi-Fi network request and the network that request delivered;
 * release drops both and unregisters the callback. replyOnce lets several callbacks race to answer
 * one call, while only the first answer reaches the MethodResult. The fields are volatile, so a
 * write on one thread is seen by the others.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A device's own Wi-Fi network: the request for it, and the network once it is up. */
public final class WifiBridge {
    public final ConnectivityManager connectivityManager;
    public volatile ConnectivityManager.NetworkCallback networkCallback;
    public volatile Network boundNetwork;
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public WifiBridge(Context context) {
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
    }

    /** Drops the network asked for before, and the network it gave. */
    public void release() {
        ConnectivityManager.NetworkCallback callback = networkCallback;
        // The fields are cleared before unregistering, so a callback that still fires sees no
        // current request.
        networkCallback = null;
        boundNetwork = null;
        if (callback != null) {
            connectivityManager.unregisterNetworkCallback(callback);
        }
    }

    /** Answers the session's call with value on the main thread, unless it was answered already. */
    public static void replyOnce(WifiBridge bridge, RequestSession session, MethodResult result, Object value) {
        // Checking and setting handled under the bridge's lock makes the first caller the only one
        // that answers, even when two threads arrive at once.
        synchronized (bridge) {
            if (session.handled) {
                return;
            }
            session.handled = true;
        }
        // The answer is posted to the main looper, since callers may be on any thread.
        new Handler(Looper.getMainLooper()).post(() -> result.success(value));
    }
}
