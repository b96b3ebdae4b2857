/*
 * Logs an error under the tag "ThemeUtils", naming the view's class, when ThemeChecker finds no
 * accent colour; it never throws, so the view is still built.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

public abstract class ThemeInstaller {
    /** Warns when the view is made under a theme without what it draws with. */
    public static void install(View view, Context context) {
        if (!ThemeChecker.checkTheme(context)) {
            Log.e("ThemeUtils", view.getClass().getSimpleName() + " needs a theme with android:colorAccent");
        }
    }
}
