// Stand-in for androidx.appcompat's ActionBarContextView (served only by Google's Maven): the action mode
// bar, with just the hooks ActionModeFinisher calls around its visibility animation.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ActionBarContextView extends FrameLayout {
    /** The visibility animation that is running, or null. */
    public Object visibilityAnim;

    public ActionBarContextView(Context context) {
        super(context);
    }

    /** The animation starts: the bar shows. */
    public static void showForAnimation(ActionBarContextView view) {
        view.setVisibility(View.VISIBLE);
    }

    /** The animation ends: the bar takes the visibility it went to. */
    public static void setFinalVisibility(ActionBarContextView view, int visibility) {
        view.setVisibility(visibility);
    }
}
