/*
 * Quick-settings tile service whose tile id is shortcut slot 1.
 */
package com.syvedex.oneiot.atajos;

import unnamed.ShortcutTileService;

public final class BotonRapido2 extends ShortcutTileService {
  public final int shortcutIndex = 1;
  @Override
  public final int getTileId() { return shortcutIndex; }
}
