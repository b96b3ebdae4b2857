// Stand-in for the UI engine's method call handler (Flutter's MethodChannel.MethodCallHandler).
package unnamed;

import android.content.pm.PackageManager;

import java.io.IOException;

public interface MethodCallHandler {
    /**
     * The library's method declares no checked exceptions.
     */
    void onMethodCall(MethodCall call, MethodResult result) throws PackageManager.NameNotFoundException, IOException;
}
