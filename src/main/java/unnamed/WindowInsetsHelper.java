package unnamed;

import android.view.WindowInsetsController;

/**
 * 8 is APPEARANCE_LIGHT_STATUS_BARS and 16 is APPEARANCE_LIGHT_NAVIGATION_BARS. The mask limits
 * each call to that single flag.
 */
public abstract class WindowInsetsHelper {
  public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
    windowInsetsController.setSystemBarsAppearance(8, 8);
  }

  public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
    // A value of 0 under mask 8 clears only the light status bar flag.
    windowInsetsController.setSystemBarsAppearance(0, 8);
  }

  public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
    windowInsetsController.setSystemBarsAppearance(16, 16);
  }

  public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
    windowInsetsController.setSystemBarsAppearance(0, 16);
  }
}
