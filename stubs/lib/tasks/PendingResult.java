/*
 * Stand-in for Play Services Tasks' Task (com.google.android.gms:play-services-tasks), under the
 * name the app was built against: a result that completes once, with a value or an exception;
 * addListener = addOnCompleteListener, whose listeners run on the main thread.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class PendingResult {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<CompletionListener> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Object getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public PendingResult addListener(CompletionListener listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        mainThread.post(() -> listener.onComplete(this));
        return this;
    }

    void finish(Object value, Exception failure) {
        List<CompletionListener> waiting;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = failure;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CompletionListener listener : waiting) mainThread.post(() -> listener.onComplete(this));
    }
}
