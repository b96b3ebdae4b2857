/*
 * Reads colorAccent from the context's theme and reports only whether it has a value, not the
 * colour itself.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

public abstract class ThemeChecker {
    /** Whether the context's theme gives the accent colour that tinted views draw with. */
    public static boolean checkTheme(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        try {
            return a.hasValue(0);
        } finally {
            // recycle in finally hands the TypedArray back even if hasValue throws.
            a.recycle();
        }
    }
}
