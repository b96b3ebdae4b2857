/*
 * Quick-settings tile service bound to shortcut slot 0.
 */
package com.syvedex.oneiot.atajos;

import unnamed.ShortcutTileService;

public final class BotonRapido1 extends ShortcutTileService {
  @Override
  public final int getTileId() { return 0; }
}
