package app.club;

import android.app.Dialog;

import org.json.JSONObject;

/**
 * Drives the security verification flow; only element 0 of the dialog array is ever used.
 */
public final class SecurityVerifyRunnable implements Runnable {
    public final int action;
    public final AccountScreen accountDialogs;
    public final Dialog[] dialogs;
    public final JSONObject settings;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                AccountScreen accountDialogs = this.accountDialogs;
                // Sends an empty signed body; the reply goes to VerifyResponseCallback action 1,
                // which can post action 1 of this class back.
                accountDialogs.api.sendSigned("/account/security/verify", ApiClient.jsonOf(), new VerifyResponseCallback(accountDialogs, this.dialogs, this.settings, 1));
                return;
            default:
                AccountScreen accountDialogs2 = this.accountDialogs;
                // Closes the first dialog before reloading so the refreshed settings do not appear
                // behind it.
                Dialog dialog = this.dialogs[0];
                accountDialogs2.getClass();
                dialog.dismiss();
                accountDialogs2.loadSecuritySettings(this.settings);
                return;
        }
    }

    public SecurityVerifyRunnable(AccountScreen accountDialogs, Dialog[] dialogArr, JSONObject jSONObject, int i) {
        this.action = i;
        this.accountDialogs = accountDialogs;
        this.dialogs = dialogArr;
        this.settings = jSONObject;
    }
}
