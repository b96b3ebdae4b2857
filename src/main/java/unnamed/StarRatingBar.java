/*
 * RatingBar that installs theming and lets an ImageViewHelper read the ratingBarStyle attributes.
 * When that helper holds a bitmap, measurement widens the bar to fit every star side by side.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

import com.syvedex.oneiot.R;

public final class StarRatingBar extends RatingBar {
    public final ImageViewHelper ratingHelper;
    public StarRatingBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.ratingBarStyle);
        ThemeInstaller.install(this, getContext());
        this.ratingHelper = new ImageViewHelper(this, 0);
        this.ratingHelper.init(attributeSet, R.attr.ratingBarStyle);
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, so its height is kept unchanged. With a 24-pixel bitmap
        // and five stars the requested width is 120, resolved against the width spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Bitmap bitmap = (Bitmap) this.ratingHelper.bitmap;
        if (bitmap != null) {
            // Width is one bitmap per star
            setMeasuredDimension(View.resolveSizeAndState(bitmap.getWidth() * getNumStars(), widthMeasureSpec, 0), getMeasuredHeight());
        }
    }
}
