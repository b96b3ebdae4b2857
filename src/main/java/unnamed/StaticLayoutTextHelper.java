/*
 * Text-view helper that reads horizontal scrollability and the text direction heuristic straight
 * from the TextView's own getters.
 */
package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

public final class StaticLayoutTextHelper extends TextViewScrollHelper {
  @Override
  public boolean isHorizontallyScrollable(TextView textView) {
    return textView.isHorizontallyScrollable();
  }

  @Override
  public void setTextDirection(StaticLayout.Builder builder, TextView textView) {
    // Copies the view's direction heuristic into the layout builder.
    builder.setTextDirection(textView.getTextDirectionHeuristic());
  }
}
