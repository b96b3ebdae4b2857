/*
 * Task whose call performs one of four actions on its payload, selected by kind: report the
 * activity fully drawn, build a ScreenLockState for MainActivity, finish a pending broadcast
 * result, or run a callback immediately.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;

import com.syvedex.oneiot.MainActivity;
import com.syvedex.oneiot.atajos.ReceptorDeAtajos;

public final class DispatchTask implements Task {
    public final int kind;
    public final Object payload;

    public DispatchTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                ((Activity) this.payload).reportFullyDrawn();
                return null;
            case 1:
                MainActivity mainActivity = (MainActivity) this.payload;
                return new ScreenLockState(mainActivity);
            case 2:
                ((BroadcastReceiver.PendingResult) this.payload).finish();
                return Unit.INSTANCE;
            default:
                Callback delayedTask = (Callback) this.payload;
                // Pending posts of the callback are removed from the main handler before it runs
                // directly, so it runs now and not again later from the queue.
                ReceptorDeAtajos.mainHandler.removeCallbacks(delayedTask);
                delayedTask.run();
                return Unit.INSTANCE;
        }
    }
}
