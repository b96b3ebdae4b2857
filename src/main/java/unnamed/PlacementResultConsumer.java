package unnamed;

import android.content.Context;

import java.util.List;
import java.util.function.Consumer;

/**
 * Turns a placement result code into a reply string, answering at most once per RequestSession.
 */
public final class PlacementResultConsumer implements Consumer {
  public final RequestSession session;
  public final int requestId;
  public final MethodResult callback;
  public final Context context;

  public PlacementResultConsumer(RequestSession requestSession, MethodResult methodResult, Context context, int n) {
    this.session = requestSession;
    this.callback = methodResult;
    this.context = context;
    this.requestId = n;
  }

  @Override
  public final void accept(Object object) {
    Integer num = (Integer) object;
    RequestSession requestSession = this.session;
    // Any later result for the same session is dropped, so this consumer calls success only once.
    if (requestSession.handled) {
      return;
    }
    requestSession.handled = true;
    Context ctx = this.context;
    int n = this.requestId;
    // 2 gives "puesto", 1 gives "ya_estaba", 0 gives "no_quiso", and null or any other value gives
    // "no_se_puede".
    String str = (num == null || num.intValue() != 2) ? (num == null || num.intValue() != 1) ? (num == null || num.intValue() != 0) ? "no_se_puede" : "no_quiso" : "ya_estaba" : "puesto";
    // Placed now (2) or already placed (1)
    if (num != null && (num.intValue() == 1 || num.intValue() == 2)) {
      List list = ShortcutTileService.SHORTCUT_CLASSES;
      // Slot requestId is marked as placed before the reply goes out.
      ShortcutActions.setTileActive(ctx, n, true);
    }
    this.callback.success(str);
  }
}
