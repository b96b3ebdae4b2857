package unnamed;

import androidx.appcompat.widget.ActionBarContextView;

/**
 * onCancel sets finished, which makes the following onEnd do nothing. onStart clears the flag
 * again, so each start gets at most one end.
 */
public final class ActionModeFinisher implements ActionModeCallback {
  public final ActionBarContextView contextView;
  public int resultCode;
  public boolean finished;

  public ActionModeFinisher(ActionBarContextView actionbarContextView) {
    this.contextView = actionbarContextView;
    finished = false;
  }

  @Override
  public final void onEnd() {
    if (finished) {
      return;
    }
    ActionBarContextView actionbarContextView = contextView;
    actionbarContextView.i = null;
    ActionBarContextView.b(actionbarContextView, resultCode);
  }

  @Override
  public final void onCancel() {
    finished = true;
  }

  @Override
  public final void onStart() {
    ActionBarContextView.a(contextView);
    finished = false;
  }
}
