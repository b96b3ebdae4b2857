/*
 * Callback that receives a response together with its channel.
 */
package unnamed;

public interface ResultListener {
  void onOutcome(ResponseChannel responseChannel, Response response);
}
