package unnamed;

import androidx.appcompat.widget.ActionBarContextView;

/**
 * onCancel sets canceled, which makes the following onEnd do nothing. onStart clears the flag
 * again, so each start gets at most one end.
 */
public final class ActionModeFinisher implements ActionModeCallback {
  public final ActionBarContextView contextView;
  public int finalVisibility;
  public boolean canceled;

  public ActionModeFinisher(ActionBarContextView actionbarContextView) {
    this.contextView = actionbarContextView;
    canceled = false;
  }

  @Override
  public final void onEnd() {
    if (canceled) {
      return;
    }
    contextView.visibilityAnim = null;
    ActionBarContextView.setFinalVisibility(contextView, finalVisibility);
  }

  @Override
  public final void onCancel() {
    canceled = true;
  }

  @Override
  public final void onStart() {
    ActionBarContextView.showForAnimation(contextView);
    canceled = false;
  }
}
