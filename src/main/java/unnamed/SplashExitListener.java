/*
 * Ends the splash screen with no exit animation by removing its view as soon as the system calls
 * back.
 */
package unnamed;

import android.window.SplashScreen;
import android.window.SplashScreenView;

/** Takes the splash screen away as soon as it may leave. */
public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    @Override
    public void onSplashScreenExit(SplashScreenView view) {
        view.remove();
    }
}
