package app.club;

import com.galronor.app.MainActivity;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Hands a JSON result and a follow-up callback to the MainActivity handler chosen by kind.
 */
public final class ActivityCallback implements Consumer {
    public final int kind;
    public final MainActivity activity;
    public final Runnable callback;

    public ActivityCallback(MainActivity activity, Runnable callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void accept(Object res) {
        // Kind 0 goes to handleResult, any other kind to handleReply. res must be a JSONObject or
        // the cast throws.
        switch (kind) {
            case 0: MainActivity.handleResult(activity, callback, (JSONObject) res); break;
            default: MainActivity.handleReply(activity, callback, (JSONObject) res); break;
        }
    }
}
