/*
 * Writes warnings to the Android log under the app's fixed tag.
 */
package unnamed;

import android.util.Log;

public abstract class Logger {
    public static void warn(String message) {
        Log.w("OneIoT", message);
    }
}
