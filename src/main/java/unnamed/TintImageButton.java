/*
 * An ImageButton that supports background and image tinting by handing the work to
 * BackgroundTintHelper and ImageViewHelper. The constructor checks and installs the theme, then
 * each helper reads its tint attributes. Every later change of drawable, background or drawable
 * state reapplies the matching tint, so the tint follows new content.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

public final class TintImageButton extends ImageButton {
    public final BackgroundTintHelper backgroundTintHelper;
    public final ImageViewHelper imageHelper;

    /**
     * The theme check runs inside the super call and the theme install follows it. Only then are
     * both helpers created and given the same attrs and defStyleAttr.
     */
    public TintImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(checkContext(context), attrs, defStyleAttr);
        ThemeInstaller.install(this, getContext());
        this.backgroundTintHelper = new BackgroundTintHelper(this);
        this.backgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
        this.imageHelper = new ImageViewHelper(this, 4);
        this.imageHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    // Runs the theme check before the superclass constructor gets the context.
    private static Context checkContext(Context context) {
        ThemeChecker.checkTheme(context);
        return context;
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        // Both helpers are null while the ImageButton constructor runs, because overridden methods
        // such as this one and setBackgroundDrawable can be called before the fields are assigned.
        // The null checks skip tinting then.
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.applySupportBackgroundTint();
        }
        if (this.imageHelper != null) {
            this.imageHelper.applySupportImageTint();
        }
    }

    public ColorStateList getSupportBackgroundTintList() {
        if (this.backgroundTintHelper != null) {
            return this.backgroundTintHelper.getSupportBackgroundTintList();
        }
        return null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        if (this.backgroundTintHelper != null) {
            return this.backgroundTintHelper.getSupportBackgroundTintMode();
        }
        return null;
    }

    public ColorStateList getSupportImageTintList() {
        ImageViewHelper imageViewHelper = this.imageHelper;
        // tintInfo stays null until one of the image tint setters creates it, so both image tint
        // getters return null before any tint is set.
        ImageTintInfo imageTintInfo = imageViewHelper != null ? (ImageTintInfo) imageViewHelper.tintInfo : null;
        if (imageTintInfo != null) {
            return (ColorStateList) imageTintInfo.tintList;
        }
        return null;
    }

    public PorterDuff.Mode getSupportImageTintMode() {
        ImageViewHelper imageViewHelper = this.imageHelper;
        ImageTintInfo imageTintInfo = imageViewHelper != null ? (ImageTintInfo) imageViewHelper.tintInfo : null;
        if (imageTintInfo != null) {
            return (PorterDuff.Mode) imageTintInfo.tintMode;
        }
        return null;
    }

    @Override
    public final boolean hasOverlappingRendering() {
        // A RippleDrawable background turns overlapping rendering off; any other background uses
        // the platform's answer.
        return !(this.imageHelper.view.getBackground() instanceof RippleDrawable) && super.hasOverlappingRendering();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // Lets the background helper react to the new drawable after the platform has set it.
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.onSetBackgroundDrawable();
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Each image setter reapplies the tint after the superclass swaps the drawable, so the new
        // drawable picks up the current tint.
        super.setImageBitmap(bm);
        if (this.imageHelper != null) {
            this.imageHelper.applySupportImageTint();
        }
    }

    @Override
    public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);
        if (this.imageHelper != null) {
            this.imageHelper.applySupportImageTint();
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Loads the drawable through DrawableLoader instead of calling the superclass, then
        // applies the image tint; a resId of 0 clears the image.
        ImageViewHelper imageViewHelper = this.imageHelper;
        ImageView imageView = (ImageView) imageViewHelper.view;
        if (resId != 0) {
            imageView.setImageDrawable(DrawableLoader.load(imageView.getContext(), resId));
        } else {
            imageView.setImageDrawable(null);
        }
        imageViewHelper.applySupportImageTint();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (this.imageHelper != null) {
            this.imageHelper.applySupportImageTint();
        }
    }

    public void setSupportBackgroundTintList(ColorStateList tint) {
        // The background tint setters forward to the helper and do nothing when it is absent.
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.setSupportBackgroundTintList(tint);
        }
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.setSupportBackgroundTintMode(tintMode);
        }
    }

    public void setSupportImageTintList(ColorStateList tint) {
        ImageViewHelper imageViewHelper = this.imageHelper;
        if (imageViewHelper != null) {
            // The info object is created on first use, and hasTintList records that a tint list
            // was given, even a null one.
            if (imageViewHelper.tintInfo == null) {
                imageViewHelper.tintInfo = new ImageTintInfo();
            }
            ImageTintInfo imageTintInfo = (ImageTintInfo) imageViewHelper.tintInfo;
            imageTintInfo.tintList = tint;
            imageTintInfo.hasTintList = true;
            imageViewHelper.applySupportImageTint();
        }
    }

    public void setSupportImageTintMode(PorterDuff.Mode tintMode) {
        ImageViewHelper imageViewHelper = this.imageHelper;
        if (imageViewHelper != null) {
            if (imageViewHelper.tintInfo == null) {
                imageViewHelper.tintInfo = new ImageTintInfo();
            }
            ImageTintInfo imageTintInfo = (ImageTintInfo) imageViewHelper.tintInfo;
            imageTintInfo.tintMode = tintMode;
            // The info object is created on first use, as for the tint list. The mode and its flag
            // are stored apart from the list, and the tint is reapplied at once.
            imageTintInfo.hasTintMode = true;
            imageViewHelper.applySupportImageTint();
        }
    }
}
