package app.club;

import android.app.Dialog;

import org.json.JSONObject;

public final class DeferredRequest2 implements Runnable {
    public final Dialog dialog;
    public final ActivityCallback3 listener;
    public final JSONObject room;
    public final long amount;
    public DeferredRequest2(Dialog dialog, ActivityCallback3 listener, JSONObject room, long amount) {
        this.dialog = dialog;
        this.listener = listener;
        this.room = room;
        this.amount = amount;
    }

    /**
     * The dialog is dismissed first. Only the room's code and the amount are dispatched;
     * optString gives an empty code when the key is absent.
     */
    @Override public void run() {
        dialog.dismiss();
        JSONObject result = ApiClient.jsonOf("code", room.optString("code"), "amount", amount);
        listener.dispatch(result);
    }
}
