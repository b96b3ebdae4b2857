package unnamed;

import android.widget.TextView;

public abstract class TextViewScrollHelper {
    public boolean isHorizontallyScrolling(TextView textView) {
        // Falls back to false when the reflective call cannot produce a value.
        return (Boolean) ReflectionHelper.invokeOrDefault(textView, "getHorizontallyScrolling", Boolean.FALSE);
    }
}
