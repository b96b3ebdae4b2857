/*
 * Observer that relays adapter data events either to an ItemAdapter (kind 0) or to a
 * PopupController (any other kind), so one class serves both owners.
 */
package unnamed;

import android.database.DataSetObserver;

public final class AdapterWatcher extends DataSetObserver {
    public final int kind;
    public final Object observed;

    public AdapterWatcher(int kind, Object observed) {
        this.kind = kind;
        this.observed = observed;
    }

    @Override
    public final void onChanged() {
        switch (this.kind) {
            case 0:
                ItemAdapter itemAdapter = (ItemAdapter) this.observed;
                // dataValid records the last event: true after a change and false after an
                // invalidation.
                itemAdapter.dataValid = true;
                itemAdapter.notifyDataSetChanged();
                return;
            default:
                PopupController popupController = (PopupController) this.observed;
                // A popup whose dialog is not showing ignores changes, while invalidation
                // dismisses it unconditionally.
                if (popupController.dialog.isShowing()) {
                    popupController.refresh();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onInvalidated() {
        switch (this.kind) {
            case 0:
                ItemAdapter itemAdapter = (ItemAdapter) this.observed;
                itemAdapter.dataValid = false;
                itemAdapter.notifyDataSetInvalidated();
                return;
            default:
                ((PopupController) this.observed).dismiss();
                return;
        }
    }
}
