package app.club;

import android.app.Dialog;

import org.json.JSONObject;

public final class DeferredRequest2 implements Runnable {
    public final Dialog dialog;
    public final ActivityCallback3 listener;
    public final JSONObject request;
    public final long amount;
    public DeferredRequest2(Dialog dialog, ActivityCallback3 listener, JSONObject request, long amount) {
        this.dialog = dialog;
        this.listener = listener;
        this.request = request;
        this.amount = amount;
    }

    /**
     * The dialog is dismissed first. Only the request's code and the amount are dispatched;
     * optString gives an empty code when the key is absent.
     */
    @Override public void run() {
        dialog.dismiss();
        org.json.JSONObject result = ApiClient.jsonOf("code", request.optString("code"), "amount", amount);
        listener.dispatch(result);
    }
}
