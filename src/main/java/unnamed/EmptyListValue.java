/*
 * Shared immutable empty list, used as a starting value where no items are set.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class EmptyListValue {
    public static final List INSTANCE = Collections.EMPTY_LIST;
}
