/*
 * Holds a view's background tint list and mode, and reapplies them to whatever background the view
 * has. The tint comes from the layout's backgroundTint attribute or from the setters. Every
 * change, and every new background, goes through applySupportBackgroundTint, which colour-filters
 * the view's current drawable.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

/** Keeps a view's background tint and applies it to whatever background the view gets. */
public final class BackgroundTintHelper {
    public final View view;
    /**
     * Null until a tint comes from the layout or a setter; after that it is kept for every later
     * background.
     */
    public ImageTintInfo tint;

    public BackgroundTintHelper(View view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        ImageTintInfo info = ImageTintInfo.fromAttributes(view, attrs, defStyleAttr, android.R.attr.backgroundTint);
        if (info != null) {
            tint = info;
            applySupportBackgroundTint();
        }
    }

    public void applySupportBackgroundTint() {
        ImageTintInfo.apply(view.getBackground(), tint, view.getDrawableState());
    }

    public ColorStateList getSupportBackgroundTintList() {
        return tint != null ? tint.tintList : null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return tint != null ? tint.tintMode : null;
    }

    public void setSupportBackgroundTintList(ColorStateList list) {
        // Setting only a list leaves tintMode null, which ImageTintInfo.apply treats as SRC_IN.
        if (tint == null) {
            tint = new ImageTintInfo();
        }
        tint.tintList = list;
        tint.hasTintList = true;
        applySupportBackgroundTint();
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        // Setting only a mode, with no list, makes apply clear the drawable's colour filter,
        // because it needs a list to pick a colour.
        if (tint == null) {
            tint = new ImageTintInfo();
        }
        tint.tintMode = mode;
        tint.hasTintMode = true;
        applySupportBackgroundTint();
    }

    // A new background takes the tint that is set.
    public void onSetBackgroundDrawable() {
        applySupportBackgroundTint();
    }

    /**
     * Ignores resId and tints whatever getBackground returns.
     */
    public void onSetBackgroundResource(int resId) {
        applySupportBackgroundTint();
    }
}
