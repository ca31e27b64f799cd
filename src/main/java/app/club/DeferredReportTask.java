package app.club;

import org.json.JSONObject;

// Delivers a request result to its listener unless the client has been closed.
public final class DeferredReportTask implements Runnable {
    public final ApiClient owner;
    public final ResultListener callback;
    public final JSONObject payload;
    public final String key;
    public final int attempt;

    public DeferredReportTask(
        ApiClient owner,
        ResultListener callback,
        JSONObject payload,
        String key,
        int attempt
    ) {
        this.owner = owner;
        this.callback = callback;
        this.payload = payload;
        this.key = key;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        ApiClient owner = this.owner;
        ResultListener callback = this.callback;
        JSONObject p = this.payload;
        String key = this.key;
        int s = this.attempt;
        // The closed flag is read when the task runs, not when it was queued. A result that lands
        // after the client closes is dropped, and the listener is never called.
        if (!owner.closed) {
            callback.onResult(s, p, key);
        }
    }
}
