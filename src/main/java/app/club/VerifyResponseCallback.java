package app.club;

import android.app.Dialog;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

/**
 * A non-null str is an error message and is only shown. A null str means success and continues the
 * flow.
 */
public final class VerifyResponseCallback implements EventListener {
    public final int action;
    public final AccountScreen accountDialogs;
    public final Dialog[] dialogs;
    public final JSONObject settings;

    @Override
    public final void onEvent(String str, JSONObject jSONObject) {
        switch (this.action) {
            case 0:
                AccountScreen accountDialogs = this.accountDialogs;
                if (str != null) {
                    UiBuilder.showMessageDialog(accountDialogs.activity, "Jogadores bloqueados", str, "Entendi", null, null, null);
                    return;
                } else {
                    // The dialog is closed before /safety is fetched, so the settings callback
                    // works on a fresh screen.
                    this.dialogs[0].dismiss();
                    accountDialogs.api.fetch("/safety", new SettingsCallback(accountDialogs, this.settings, 0));
                    return;
                }
            default:
                AccountScreen accountDialogs2 = this.accountDialogs;
                if (str != null) {
                    UiBuilder.showMessageDialog(accountDialogs2.activity, "E-mail", str, "Entendi", null, null, null);
                    return;
                } else {
                    // acceptLogin receives a continuation that closes the dialog and reloads
                    // the security settings.
                    accountDialogs2.router.activity.acceptLogin(jSONObject, new SecurityVerifyRunnable(accountDialogs2, this.dialogs, this.settings, 1));
                    return;
                }
        }
    }

    public VerifyResponseCallback(AccountScreen accountDialogs, Dialog[] dialogArr, JSONObject jSONObject, int i) {
        this.action = i;
        this.accountDialogs = accountDialogs;
        this.dialogs = dialogArr;
        this.settings = jSONObject;
    }
}
