/*
 * Ties the wall screen to its activity. setActive changes the activity window's flags, and
 * describe gathers the stored wall settings and the live system state into one map.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.syvedex.oneiot.MainActivity;

import java.util.Map;

/** The wall screen: the activity it keeps on, and the elapsedRealtime until which leaving it is allowed. */
public final class ScreenLockState {
    public final Context context;
    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long quietUntil;

    public ScreenLockState(MainActivity activity) {
        this.activity = activity;
        // The application context outlives the activity, so preferences and system services are
        // read through it.
        this.context = activity.getApplicationContext();
    }

    /** While the wall is on, the screen stays on and shows over the lock screen. */
    public void setActive(boolean active) {
        // Both flags are added or cleared together, so the window never keeps one without the
        // other.
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        if (active) {
            activity.getWindow().addFlags(flags);
        } else {
            activity.getWindow().clearFlags(flags);
        }
    }

    public Map describe() {
        // activa and quiereFijar are stored settings that default to false. fijada is live, and
        // any lock task mode other than none counts. puedeAbrirse is whether the app may draw over
        // other apps.
        SharedPreferences prefs = context.getSharedPreferences("oneiot_pared", Context.MODE_PRIVATE);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return StdFunctions.mapOf(new KeyValue[] {
            new KeyValue("activa", prefs.getBoolean("activa", false)),
            new KeyValue("fijada", am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE),
            new KeyValue("quiereFijar", prefs.getBoolean("quiereFijar", false)),
            new KeyValue("puedeAbrirse", Settings.canDrawOverlays(context))
        });
    }
}
