/*
 * A single-method interface, so a lambda can stand for a Task.
 */
package unnamed;

/** Work handed on to run later, such as what runs once a sync or an action is over. */
public interface Task {
    Object call();
}
