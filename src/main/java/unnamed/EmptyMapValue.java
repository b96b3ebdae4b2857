/*
 * Shared immutable empty map, such as the empty header set of a local request.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public abstract class EmptyMapValue {
    public static final Map INSTANCE = Collections.EMPTY_MAP;
}
