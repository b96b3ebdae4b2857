/*
 * Quick-settings tile service whose tile id is shortcut slot 2.
 */
package com.syvedex.oneiot.atajos;

import unnamed.ShortcutTileService;

public final class BotonRapido3 extends ShortcutTileService {
  public final int shortcutIndex = 2;
  @Override
  public final int getTileId() { return shortcutIndex; }
}
