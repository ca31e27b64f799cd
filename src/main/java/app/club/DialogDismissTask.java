package app.club;

import android.app.Dialog;

import org.json.JSONObject;

// Closes the dialog and passes the code with its minimum and maximum to the listener.
public final class DialogDismissTask implements Runnable {
    public final Dialog dialog;
    public final ActivityCallback3 listener;
    public final JSONObject params;
    public final long min;
    public final long max;

    public DialogDismissTask(Dialog dialog, ActivityCallback3 listener, JSONObject params, long min, long max) {
        this.dialog = dialog;
        this.listener = listener;
        this.params = params;
        this.min = min;
        this.max = max;
    }

    @Override
    public final void run() {
        Dialog dialog = this.dialog;
        ActivityCallback3 callback = this.listener;
        JSONObject j = this.params;
        long min = this.min;
        long max = this.max;
        // The dialog is dismissed before dispatching, so the listener runs with it already closed.
        // A missing code is passed as optString's default.
        dialog.dismiss();
        JSONObject result = ApiClient.jsonOf("code", j.optString("code"), "minimum", min, "maximum", max);
        callback.dispatch(result);
    }
}
