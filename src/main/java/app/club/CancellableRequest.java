package app.club;

import android.os.CancellationSignal;

import com.galronor.app.MainActivity;

/**
 * Holds the cancellation signal and flag; both fields stay mutable.
 */
public final class CancellableRequest {
    public CancellationSignal signal;
    public boolean cancelled;
    public final MainActivity activity;
    public final ApiClient api;

    public CancellableRequest(MainActivity a, ApiClient client) { activity = a; api = client; }
}
