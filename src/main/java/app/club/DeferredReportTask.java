/*
 * Holds one request outcome (status, body, error) so it can be posted and delivered later on
 * another thread.
 */
package app.club;

import org.json.JSONObject;

// Delivers a request result to its listener unless the client has been closed.
public final class DeferredReportTask implements Runnable {
    public final ApiClient owner;
    public final ResultListener callback;
    public final JSONObject body;
    public final String error;
    public final int status;

    public DeferredReportTask(
        ApiClient owner,
        ResultListener callback,
        JSONObject body,
        String error,
        int status
    ) {
        this.owner = owner;
        this.callback = callback;
        this.body = body;
        this.error = error;
        this.status = status;
    }

    @Override
    public final void run() {
        ApiClient owner = this.owner;
        ResultListener callback = this.callback;
        JSONObject body = this.body;
        String error = this.error;
        int status = this.status;
        // closed is read when the task runs, not when it was built, so results that arrive after
        // the client closes are dropped.
        if (!owner.closed) {
            callback.onResult(status, body, error);
        }
    }
}
