// Stand-in for the UI engine's message reply (Flutter's BinaryMessenger.BinaryReply, decoded).
package unnamed;

public interface ReplyHandler {
    void onReply(Object reply);
}
