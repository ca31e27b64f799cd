/*
 * Handles the reply to the sign-in that confirms account access. On error it shows the message and
 * leaves the dialog open. On success it closes the dialog and hands the reply, with the follow-up
 * action, to the activity's login step.
 */
package auth;

import android.app.Dialog;
import android.widget.Button;

import org.json.JSONObject;

import app.club.AccountScreen;
import app.club.EventListener;
import app.club.UiBuilder;

/**
 * Reply to the password sign-in that confirms account access. A fresh session (or its second
 * step) goes through MainActivity.acceptLogin, which runs onSuccess once the session is stored.
 */
public final class LoginCallback implements EventListener {
    public final AccountScreen owner;
    public final Button button;
    /** The account whose access is being confirmed. */
    public final JSONObject account;
    public final Dialog dialog;
    public final Runnable onSuccess;

    public LoginCallback(AccountScreen owner, Button button, JSONObject account, Dialog dialog, Runnable onSuccess) {
        this.owner = owner;
        this.button = button;
        this.account = account;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void onEvent(String error, JSONObject reply) {
        // The button comes back either way, so a wrong password can be typed again.
        this.button.setEnabled(true);
        if (error != null) {
            UiBuilder.showMessageDialog(this.owner.activity, "Confirme seu acesso", error, "Entendi", null, null, null);
            return;
        }
        // The dialog is dismissed before the reply is handed on, so it is already gone by the time
        // onSuccess runs.
        this.dialog.dismiss();
        this.owner.activity.acceptLogin(reply, this.onSuccess);
    }
}
