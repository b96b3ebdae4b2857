/*
 * Each dispatcher builds its own engine and channel when it is made. dispatch forwards a request's
 * name and data together with its Continuation, which receives the answer.
 */
package unnamed;

import android.content.Context;

/**
 * Sends requests to the UI side on a background engine of its own, whose shortcuts channel answers
 * the UI side as the main one does ("pintar"). current is the dispatcher whose engine runs now.
 */
public final class Dispatcher {
    /**
     * Static, so the whole process sees one value; this constructor does not set it.
     */
    public static Dispatcher current;
    /** The dispatcher whose channel carries the requests: one made on an engine is its own. */
    public final Object parent;
    public final Context context;
    public final MessageChannel channel;

    public Dispatcher(Context context) {
        this.context = context;
        this.channel = new MessageChannel(new Engine(context, "fondo"), "oneiot/atajos");
        // Incoming calls on this channel go to a ChannelRouter of kind 1, whose ShortcutContext is
        // built from the context and null.
        this.channel.setMethodCallHandler(new ChannelRouter(1, new ShortcutContext(context, null)));
        this.parent = this;
    }

    public void dispatch(String name, Object data, Continuation continuation) {
        channel.send(name, data, continuation);
    }
}
