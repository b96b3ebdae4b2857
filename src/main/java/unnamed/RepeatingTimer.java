/*
 * A java.util.Timer subclass that adds nothing; its thread starts when it is constructed.
 */
package unnamed;

import java.util.Timer;

public final class RepeatingTimer extends Timer {
}
