/*
 * Turns the result code of a quick-settings tile placement request into a status string for a
 * MethodResult. The shared RequestSession lets only the first delivered result through. "Added" or
 * "already added" also marks tile requestId active through ShortcutActions before success is
 * called.
 */
package unnamed;

import android.app.StatusBarManager;
import android.content.Context;

import java.util.function.Consumer;

public final class PlacementResultConsumer implements Consumer {
  public final RequestSession session;
  public final int requestId;
  public final MethodResult callback;
  public final Context context;

  /**
   * The session is shared with whoever else may report for the same request, and n is the tile
   * number passed to setTileActive.
   */
  public PlacementResultConsumer(RequestSession requestSession, MethodResult methodResult, Context context, int n) {
    this.session = requestSession;
    this.callback = methodResult;
    this.context = context;
    this.requestId = n;
  }

  @Override
  public final void accept(Object object) {
    // The result is read as an Integer and may be null.
    Integer num = (Integer) object;
    RequestSession requestSession = this.session;
    // Any later result for the same session is dropped, so this consumer calls success only once.
    if (requestSession.handled) {
      return;
    }
    requestSession.handled = true;
    Context ctx = this.context;
    int n = this.requestId;
    // Null or any other value gives "no_se_puede".
    String str = num == null ? "no_se_puede" : num == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED ? "puesto"
      : num == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED ? "ya_estaba"
      : num == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_NOT_ADDED ? "no_quiso" : "no_se_puede";
    // Placed now or already placed
    if (num != null && (num == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED || num == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED)) {
      // Example: ALREADY_ADDED gives "ya_estaba" and marks the tile active, while NOT_ADDED gives
      // "no_quiso" and leaves it unchanged.
      ShortcutActions.setTileActive(ctx, n, true);
    }
    this.callback.success(str);
  }
}
