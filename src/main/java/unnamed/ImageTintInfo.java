/*
 * Records a tint and applies it as a colour filter. fromAttributes reads one colour-list
 * attribute, and apply turns the list into a single colour for a given drawable state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** A tint list and mode, each with a flag telling whether it was ever set. */
public final class ImageTintInfo {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintList;
    public boolean hasTintMode;

    /** The tint list that attr gives the view in its layout or style, or null without one. */
    public static ImageTintInfo fromAttributes(View view, AttributeSet attrs, int defStyleAttr, int attr) {
        // Reads only the one attribute asked for, from the layout and then from the default style;
        // index 0 is that attribute.
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[] {attr}, defStyleAttr, 0);
        try {
            if (!a.hasValue(0)) {
                return null;
            }
            ImageTintInfo info = new ImageTintInfo();
            info.tintList = a.getColorStateList(0);
            info.hasTintList = true;
            return info;
        } finally {
            // Recycled on every path, including the early return.
            a.recycle();
        }
    }

    /** Tints the drawable with the list's colour for the view's state (SRC_IN unless a mode is set). */
    public static void apply(Drawable drawable, ImageTintInfo info, int[] state) {
        // Nothing happens without a drawable, without info, or before either part has been set.
        if (drawable == null || info == null || !(info.hasTintList || info.hasTintMode)) {
            return;
        }
        ColorStateList list = info.tintList;
        // mutate keeps the filter off other drawables that share this one's state, and a null list
        // clears the filter. For example, a pressed state with no pressed colour falls back to the
        // list's default colour.
        drawable.mutate().setColorFilter(list == null ? null : new PorterDuffColorFilter(
            list.getColorForState(state, list.getDefaultColor()), info.tintMode != null ? info.tintMode : PorterDuff.Mode.SRC_IN));
    }
}
