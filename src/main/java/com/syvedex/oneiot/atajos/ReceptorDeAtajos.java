/*
 * Handles two shortcut broadcasts. TOCAR runs a single control's action through ShortcutActions.
 * REFRESCAR runs a full ShortcutSync under a deadline callback posted 8.5 seconds ahead. Both call
 * goAsync before handing the work off, so the receiver returns while the work continues. Any other
 * action, or a null one, is ignored.
 */
package com.syvedex.oneiot.atajos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Callback;
import unnamed.DispatchTask;
import unnamed.ObjectUtils;
import unnamed.RequestSession;
import unnamed.ShortcutActions;
import unnamed.ShortcutSync;

public final class ReceptorDeAtajos extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    Context appCtx=context.getApplicationContext();
    String action=intent.getAction();
    if(action==null)return;
    // Switches on the hash first, then checks the exact string with equals so a hash collision
    // with another action is ignored.
    switch(action.hashCode()) {
      case 1768429624: {
        if(action.equals("com.syvedex.oneiot.atajos.TOCAR")) {
          String control=intent.getStringExtra("control");
          // A TOCAR broadcast without a "control" extra does nothing and never calls goAsync.
          if(control!=null) {
            // Three states: null when "visto" is absent, otherwise its boolean value.
            Boolean seen=intent.hasExtra("visto")?Boolean.valueOf(intent.getBooleanExtra("visto",false)):null;
            String accion=intent.getStringExtra("accion");
            BroadcastReceiver.PendingResult pendingResult=goAsync();
            // "escena" sets both press and scene, "pulsar" sets only press, and any other value or
            // null sets neither.
            boolean press=ObjectUtils.areEqual(accion,"pulsar")||ObjectUtils.areEqual(accion,"escena");
            boolean scene=ObjectUtils.areEqual(accion,"escena");
            ShortcutActions.runAction(appCtx,control,seen,press,scene,new DispatchTask(2,pendingResult));
          }
          return;
        }
        return;
      }
      case 1317093062: {
        if(action.equals("com.syvedex.oneiot.atajos.REFRESCAR")) {
          RequestSession session=new RequestSession();
          BroadcastReceiver.PendingResult result=goAsync();
          final Callback deadline=new Callback(session,3,result);
          // The deadline callback is posted 8500 ms ahead on the main looper, and the sync gets a
          // task that wraps the same callback.
          mainHandler.postDelayed(deadline,8500);
          ShortcutSync.sync(appCtx,new DispatchTask(3,deadline));
          return;
        }
        return;
      }
      default: return;
    }
  }
  /**
   * Handler on the main looper, shared by every instance for delayed deadline callbacks.
   */
  public final static android.os.Handler mainHandler=new android.os.Handler(android.os.Looper.getMainLooper());
  public final static java.util.LinkedHashMap pendingResults=new java.util.LinkedHashMap();
}
