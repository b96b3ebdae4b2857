/*
 * Home-screen widget provider. It redraws a widget when its options change. On each update it
 * redraws every widget id, then starts a ShortcutSync if the screen is on, shortcuts are enabled,
 * at least one control exists and the last refresh is old enough. Shared static members hold a
 * context, a main-looper handler and a WorkQueue.
 */
package com.syvedex.oneiot.atajos;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import unnamed.ShortcutActions;
import unnamed.ShortcutSettings;
import unnamed.ShortcutStateCache;
import unnamed.ShortcutSync;
import unnamed.WorkQueue;

public final class WidgetDeAtajos extends AppWidgetProvider {

  @Override
  public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
    ShortcutActions.updateWidget(context,appWidgetManager,widgetId);
  }

  @Override
  public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
    for(int id:widgetIds)ShortcutActions.updateWidget(context,appWidgetManager,id);
    ShortcutSettings settings=ShortcutStateCache.loadState(context);
    PowerManager pm=context.getSystemService(PowerManager.class);
    // With no PowerManager the screen counts as on, so only the other conditions decide.
    boolean interactive=true;if(pm!=null){interactive=pm.isInteractive();}
    // Refresh when the screen is on and the last refresh is older than 20 minutes
    if(interactive&&settings.enabled&&!settings.controls.isEmpty()&&(System.currentTimeMillis()-settings.lastRefresh)>1200000){ShortcutSync.sync(context,null);}
  }
  public static Context appContext;
  public static final android.os.Handler mainHandler=new android.os.Handler(android.os.Looper.getMainLooper());
  /**
   * Shared queue constructed with the argument 5.
   */
  public static final WorkQueue workQueue=new WorkQueue(5);
}
