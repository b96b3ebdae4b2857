/*
 * Three callbacks, for the start, end and cancellation of an animation.
 */
package unnamed;

/** The steps of an action mode bar's visibility animation. */
public interface ActionModeCallback {
    void onStart();

    void onEnd();

    void onCancel();
}
