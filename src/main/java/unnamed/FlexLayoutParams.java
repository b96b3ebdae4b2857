/*
 * Layout parameters that add six per-child fields to BaseLayoutParams. Each of the three
 * constructors only delegates to the matching super constructor, so the added fields start at 0 or
 * false.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class FlexLayoutParams extends BaseLayoutParams {
  public int gridSpan;
  public boolean isWrapBefore;
  public boolean isFlexible;
  public int order;
  public boolean isExcluded;
  public boolean isCollapsed;

  public FlexLayoutParams(int width, int height) {
    super(width, height);
  }

  public FlexLayoutParams(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  /**
   * Copies only what the super constructor copies from the source. The six added fields keep their
   * defaults.
   */
  public FlexLayoutParams(ViewGroup.LayoutParams source) {
    super(source);
  }
}
