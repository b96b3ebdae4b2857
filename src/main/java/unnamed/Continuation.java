/*
 * Answers arrive through the MethodResult callbacks. success stores the control's new state, while
 * error and notImplemented both retry. refreshAll and the completion run through finish, and only
 * once the last try of the chain is over.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;

import com.syvedex.oneiot.atajos.TrabajoDeLaCola;

import java.util.Map;
import java.util.Objects;

/**
 * The UI side's answer to a request, on its attempt-th try. A failed try is sent again through an
 * ActionRunnable, up to ATTEMPTS tries; then a control's state says the app does not know, and a sync
 * is left to TrabajoDeLaCola. Either way everything redraws and the request's completion runs.
 */
public final class Continuation implements MethodResult {
    /**
     * A try whose attempt is below this number is sent again; at this number or above, the chain
     * gives up.
     */
    public static final int ATTEMPTS = 3;
    public final int attempt;
    public final Dispatcher dispatcher;
    public final Request request;

    public Continuation(int attempt, Dispatcher dispatcher, Request request) {
        this.attempt = attempt;
        this.dispatcher = dispatcher;
        this.request = request;
    }

    @Override
    public void success(Object answer) {
        // Only a map answer to a map request updates the cache, keyed by the request's control;
        // any other answer just finishes.
        if (answer instanceof Map && request.data instanceof Map) {
            Map state = (Map) answer;
            // The state lasts 60000 ms, one minute, and a missing mensaje becomes "Hecho".
            ShortcutStateCache.storeState((String) ((Map) request.data).get("control"), (Boolean) state.get("valor"),
                Objects.toString(state.get("mensaje"), "Hecho"), 60000L);
        }
        finish();
    }

    @Override
    public void error(String code, String message, Object details) {
        retry();
    }

    @Override
    public void notImplemented() {
        retry();
    }

    private void retry() {
        if (attempt < ATTEMPTS) {
            // The delay grows with the try: 1000 ms after attempt 1, 2000 ms after attempt 2.
            ShortcutSync.handler.postDelayed(new ActionRunnable(attempt, dispatcher, request), 1000L * attempt);
            return;
        }
        // A null value marks the control's outcome as unknown for 60000 ms.
        if (request.data instanceof Map) {
            ShortcutStateCache.storeState((String) ((Map) request.data).get("control"), null, "No sé si lo hizo", 60000L);
        } else {
            // The sync is tried again later, as a job that waits for a network.
            dispatcher.context.getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(TrabajoDeLaCola.jobId,
                new ComponentName(dispatcher.context, TrabajoDeLaCola.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setMinimumLatency(900000L).build());
        }
        // finish runs only here and in success, never after a retry is posted, so the completion
        // fires once for the whole chain.
        finish();
    }

    private void finish() {
        ShortcutActions.refreshAll(dispatcher.context);
        if (request.completion != null) {
            request.completion.call();
        }
    }
}
