/*
 * Subclasses redraw the dialog's content in refresh; dismiss closes the dialog the controller was
 * built with.
 */
package unnamed;

import android.app.Dialog;

/** A popup shown in a dialog, redrawn when its data changes. */
public abstract class PopupController {
    public final Dialog dialog;

    public PopupController(Dialog dialog) {
        this.dialog = dialog;
    }

    public abstract void refresh();

    public void dismiss() {
        dialog.dismiss();
    }
}
