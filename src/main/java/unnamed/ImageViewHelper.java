/*
 * One helper per view, with kind naming its use. init casts the view to ProgressBar for the
 * rating-bar case. loadFromAttributes and applySupportImageTint cast it to ImageView for the
 * tinted-image case, so each must only be called for its kind.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Helper of one view, by kind. Kind 0 keeps the bitmap a rating bar's progress drawable draws each star
 * with; kind 4 tints an image view's drawable.
 */
public final class ImageViewHelper {
    public final int kind;
    public final View view;
    /**
     * Holds the ImageTintInfo read from the tint attribute, typed as Object.
     */
    public Object tintInfo;
    /**
     * The bitmap found in the progress drawable, or null when there is none.
     */
    public Object bitmap;

    public ImageViewHelper(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    public void init(AttributeSet attrs, int defStyleAttr) {
        bitmap = bitmapOf(((ProgressBar) view).getProgressDrawable());
    }

    /**
     * Digs through wrappers until it reaches a BitmapDrawable: a LayerDrawable gives its first
     * layer, and a DrawableWrapper gives its inner drawable. An empty layer list, or any other
     * drawable, gives null.
     */
    private static Bitmap bitmapOf(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() > 0) {
            return bitmapOf(((LayerDrawable) drawable).getDrawable(0));
        }
        return drawable instanceof DrawableWrapper ? bitmapOf(((DrawableWrapper) drawable).getDrawable()) : null;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        ImageTintInfo info = ImageTintInfo.fromAttributes(view, attrs, defStyleAttr, android.R.attr.tint);
        // Without a tint attribute, tintInfo is left as it was.
        if (info != null) {
            tintInfo = info;
            applySupportImageTint();
        }
    }

    public void applySupportImageTint() {
        ImageView imageView = (ImageView) view;
        // Uses the image view's current drawable and state, so it must run again after either
        // changes for the tint to reach them.
        ImageTintInfo.apply(imageView.getDrawable(), (ImageTintInfo) tintInfo, imageView.getDrawableState());
    }
}
