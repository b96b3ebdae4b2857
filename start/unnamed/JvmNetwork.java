// Stands in, under Robolectric, for Android's Network.openConnection, which needs libcore's connection
// factory that Robolectric's android-all lacks: the JVM opens the connection, with no per-network routing.
package unnamed;

import android.net.Network;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

@Implements(Network.class)
public class JvmNetwork extends ShadowNetwork {
    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        // The JVM picks the handler from the URL's protocol, so every Network object opens the
        // same kind of connection.
        return url.openConnection();
    }
}
