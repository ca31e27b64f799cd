/*
 * Captures a room and two bounds when built and, when run, closes the dialog before the listener
 * receives them as one JSON object.
 */
package app.club;

import android.app.Dialog;

import org.json.JSONObject;

// Closes the dialog and passes the code with its minimum and maximum to the listener.
public final class DialogDismissTask implements Runnable {
    public final Dialog dialog;
    public final ActivityCallback3 listener;
    public final JSONObject room;
    public final long min;
    public final long max;

    public DialogDismissTask(Dialog dialog, ActivityCallback3 listener, JSONObject room, long min, long max) {
        this.dialog = dialog;
        this.listener = listener;
        this.room = room;
        this.min = min;
        this.max = max;
    }

    @Override
    public final void run() {
        Dialog dialog = this.dialog;
        ActivityCallback3 callback = this.listener;
        JSONObject room = this.room;
        long min = this.min;
        long max = this.max;
        dialog.dismiss();
        // optString gives an empty string rather than throwing when the room has no code; min and
        // max go through unchanged.
        JSONObject result = ApiClient.jsonOf("code", room.optString("code"), "minimum", min, "maximum", max);
        callback.dispatch(result);
    }
}
