package app.club;

import android.app.Dialog;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

/**
 * A non-null error is an error message and is only shown. A null error means success and continues
 * the flow.
 */
public final class VerifyResponseCallback implements EventListener {
    public final int action;
    public final AccountScreen screen;
    public final Dialog[] dialogs;
    public final JSONObject account;

    @Override
    public final void onEvent(String error, JSONObject response) {
        switch (this.action) {
            case 0:
                if (error != null) {
                    UiBuilder.showMessageDialog(screen.activity, "Jogadores bloqueados", error, "Entendi", null, null, null);
                    return;
                } else {
                    // The dialog is closed before /safety is fetched, so the settings callback
                    // works on a fresh screen.
                    this.dialogs[0].dismiss();
                    screen.api.fetch("/safety", new SettingsCallback(screen, this.account, 0));
                    return;
                }
            default:
                if (error != null) {
                    UiBuilder.showMessageDialog(screen.activity, "E-mail", error, "Entendi", null, null, null);
                    return;
                } else {
                    // acceptLogin receives a continuation that closes the dialog and reloads
                    // the security settings.
                    screen.router.activity.acceptLogin(response, new SecurityVerifyRunnable(screen, this.dialogs, this.account, 1));
                    return;
                }
        }
    }

    public VerifyResponseCallback(AccountScreen screen, Dialog[] dialogs, JSONObject account, int action) {
        this.action = action;
        this.screen = screen;
        this.dialogs = dialogs;
        this.account = account;
    }
}
