/*
 * Base adapter that adds one dataValid flag for subclasses to set and read.
 */
package unnamed;

import android.widget.BaseAdapter;

/** An adapter that knows whether its data is still valid. */
public abstract class ItemAdapter extends BaseAdapter {
    public boolean dataValid;
}
