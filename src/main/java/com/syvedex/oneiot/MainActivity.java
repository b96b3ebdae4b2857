/*
 * Hosts the engine-backed main screen and binds six named message channels to ChannelRouter
 * handlers of kinds 0, 1, 4, 5, 6 and 7. Both the channel for kind 7 and the StateMonitor use one
 * NetworkInspector. Every incoming intent goes through SignatureProvider, and a later intent it
 * accepts makes the "oneiot/atajos" channel's peer receive "abrir". One ScreenLockState in
 * stateHolder is shared with the "oneiot/pared" channel. It is activated at creation when the wall
 * flag is set, its quiet time is reset on resume, and on leaving it may schedule a TileRefresher.
 * onDestroy stops the monitor and cancels the timer when either exists.
 */
package com.syvedex.oneiot;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import unnamed.ActivityHolder;
import unnamed.BaseActivity;
import unnamed.ChannelRouter;
import unnamed.DispatchTask;
import unnamed.Engine;
import unnamed.MessageChannel;
import unnamed.NetworkInspector;
import unnamed.RepeatingTimer;
import unnamed.SignatureProvider;
import unnamed.ScreenLockHolder;
import unnamed.ScreenLockState;
import unnamed.ShortcutContext;
import unnamed.SplashExitListener;
import unnamed.StateMonitor;
import unnamed.TileRefresher;
import unnamed.WifiBridge;

public final class MainActivity extends BaseActivity {
  /**
   * Built once per activity. Its state object is passed to the "oneiot/pared" router and also used
   * by onCreate, onResume and onUserLeaveHint.
   */
  public final ScreenLockHolder stateHolder = new ScreenLockHolder(new DispatchTask(1, this));
  public MessageChannel remoteChannel;
  public StateMonitor monitor;
  public RepeatingTimer timer;

  @Override
  public final void onCreate(Bundle bundle) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      getSplashScreen().setOnExitAnimationListener(new SplashExitListener());
    }
    // The launch intent is checked here. Intents delivered later go through the same call
    // in onNewIntent.
    SignatureProvider.INSTANCE.handleIntent(getApplicationContext(),getIntent());
    super.onCreate(bundle);
    // The same "oneiot_pared"/"activa" flag read by the boot receiver. When it is set, the shared
    // state starts active.
    boolean inWall=getSharedPreferences("oneiot_pared",Context.MODE_PRIVATE).getBoolean("activa",false);
    if(inWall)((ScreenLockState)stateHolder.get()).setActive(true);
  }

  // One channel per ChannelRouter kind; README lists their names.
  @Override
  public final void configureEngine(Engine engine) {
    // Each channel name is paired with a router kind and a handler object.
    Context appCtx = getApplicationContext();
    NetworkInspector inspector = new NetworkInspector(appCtx);
    new MessageChannel(engine, "oneiot/actualizacion").setMethodCallHandler(new ChannelRouter(0, new ActivityHolder(this)));
    // Kept in a field so onNewIntent can reach the peer of this channel later.
    remoteChannel = new MessageChannel(engine, "oneiot/atajos");
    remoteChannel.setMethodCallHandler(new ChannelRouter(1, new ShortcutContext(appCtx, new DispatchTask(0, this))));
    new MessageChannel(engine, "oneiot/enlaces").setMethodCallHandler(new ChannelRouter(4, this));
    new MessageChannel(engine, "oneiot/pared").setMethodCallHandler(new ChannelRouter(5, stateHolder.get()));
    new MessageChannel(engine, "oneiot/equipo").setMethodCallHandler(new ChannelRouter(6, new WifiBridge(appCtx)));
    new MessageChannel(engine, "oneiot/red").setMethodCallHandler(new ChannelRouter(7, inspector));
    // Created after the channels. Until configureEngine runs it stays null, which onDestroy allows
    // for.
    monitor = new StateMonitor(inspector);
  }

  @Override
  public final void onDestroy() {
    // Each field is copied and null-checked, because configureEngine may not have run and the
    // timer may never have been set.
    StateMonitor currentMonitor = monitor;
    if (currentMonitor != null) currentMonitor.stop();
    RepeatingTimer currentTimer = timer;
    if (currentTimer != null) currentTimer.cancel();
    super.onDestroy();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    boolean handled=SignatureProvider.INSTANCE.handleIntent(getApplicationContext(),intent);
    if(handled) {
      // "abrir" is sent only when the intent carried the signature and both the channel and its peer
      // exist.
      MessageChannel ch=remoteChannel;
      if(ch!=null) {
        // The peer is read from the channel at send time. If it is null, nothing is sent.
        MessageChannel peer=(MessageChannel)ch.peer;
        if(peer!=null){peer.send("abrir",null,null);}
      }
    }
  }

  @Override
  public final void onResume() {
    // Setting quietUntil to 0 after a resume means the quiet-time check in onUserLeaveHint passes
    // at once.
    super.onResume();
    ((ScreenLockState)stateHolder.get()).quietUntil = 0;
  }

  @Override
  public final void onUserLeaveHint() {
    super.onUserLeaveHint();
    // Reads the wall flag through the state's own context, not through the activity.
    ScreenLockState state = (ScreenLockState) stateHolder.get();
    Context stateContext = state.context;
    if (stateContext.getSharedPreferences("oneiot_pared", Context.MODE_PRIVATE).getBoolean("activa", false)) {
      // Nothing to do while the screen is pinned (lock task mode)
      if (stateContext.getSystemService(ActivityManager.class).getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
        return;
      }
      // Scheduling needs overlay permission and an elapsed quiet time. Example: quietUntil 5000
      // and elapsedRealtime 4200 skip the refresh, while 5000 or more allow it.
      if (Settings.canDrawOverlays(stateContext) && SystemClock.elapsedRealtime() >= state.quietUntil) {
        // The refresher runs 800 ms later on the state's handler.
        state.handler.postDelayed(new TileRefresher(7, state), 800L);
      }
    }
  }
  public static final int defaultMode = 0;
}
