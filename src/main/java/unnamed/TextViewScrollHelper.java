/*
 * Reads a TextView's horizontal-scrolling flag by reflection, falling back to false, and offers an
 * empty hook for a layout builder's text direction.
 */
package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

public abstract class TextViewScrollHelper {
    public boolean isHorizontallyScrollable(TextView textView) {
        return (Boolean) ReflectionHelper.invokeOrDefault(textView, "getHorizontallyScrolling", Boolean.FALSE);
    }

    // The builder keeps its own default direction here.
    public void setTextDirection(StaticLayout.Builder builder, TextView textView) {
    }
}
