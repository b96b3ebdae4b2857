/*
 * Reopens MainActivity after a device boot, quick power-on or app update, but only while the
 * "activa" flag in the "oneiot_pared" preferences is true. With overlay permission it starts the
 * activity directly. Without that permission, or if the start throws, it posts a high-importance
 * notification whose tap opens the same activity. Failures on either path are logged and never
 * rethrown, so the broadcast always completes normally.
 */
package com.syvedex.oneiot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.util.LinkedHashSet;

import unnamed.ObjectUtils;

public final class ArranqueDeLaPared extends BroadcastReceiver {
  /**
   * Insertion-ordered set of the three broadcast actions that count as a restart; onReceive checks
   * incoming actions against it.
   */
  public static final LinkedHashSet BOOT_ACTIONS;

  static {
    String[] actions = {"android.intent.action.BOOT_COMPLETED", "android.intent.action.MY_PACKAGE_REPLACED", "android.intent.action.QUICKBOOT_POWERON"};
    LinkedHashSet set = new LinkedHashSet<>(ObjectUtils.capacityFor(3));
    for (int i = 0; i < 3; i++) {
      set.add(actions[i]);
    }
    BOOT_ACTIONS = set;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String incomingAction = intent.getAction();
    // A null action is never in the set, so it fails here. Because of the short-circuit, the
    // preferences are read only for a matching action.
    if (BOOT_ACTIONS.contains(incomingAction) &&
        context.getSharedPreferences("oneiot_pared", Context.MODE_PRIVATE).getBoolean("activa", false)) {
      // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
      Intent lanzar = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The direct start is tried only when overlay permission is granted.
      if (Settings.canDrawOverlays(context)) {
        try {
          context.startActivity(lanzar);
          Log.i("OneIoT-pared", "PARED: abierta al " + intent.getAction());
          // Returning here skips the notification, so a successful launch never also posts a
          // notice.
          return;
        } catch (Exception e) {
          Log.w("OneIoT-pared", "PARED: Android no dejó abrirla: " + e.getMessage());
        }
      }
      // Without overlay permission (or if the launch failed) post a notification instead
      try {
        NotificationManager gestor = context.getSystemService(NotificationManager.class);
        // The channel is created again on each run, using the same "pared" id.
        NotificationChannel notificationChannel = new NotificationChannel("pared", "Pantalla de pared", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("Para volver a la pared cuando el teléfono se reinicia.");
        gestor.createNotificationChannel(notificationChannel);
        // 880 is also the notification id, so each new notice replaces the previous one.
        PendingIntent activity = PendingIntent.getActivity(context, 880, lanzar, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel dismisses the notice once it is tapped, and its content intent is the same
        // launch intent used for the direct start.
        Notification build = new Notification.Builder(context, "pared").setSmallIcon(R.drawable.atajo_rapido_logo).setContentTitle("La pantalla de pared se reinició").setContentText("Toca aquí para volver a la pared de OneIoT.").setContentIntent(activity).setAutoCancel(true).build();
        gestor.notify(880, build);
        Log.i("OneIoT-pared", "PARED: sin permiso para abrirse sola; aviso puesto");
      } catch (Exception e) {
        Log.w("OneIoT-pared", "PARED: ni abrir ni avisar: " + e.getMessage());
      }
    }
  }
}
