/*
 * Runs two steps of the security email verification for an AccountScreen. Code 0 sends a signed
 * verify request whose response goes to a VerifyResponseCallback with code 1. On success, that
 * callback runs this class with code 1 to close the first dialog and reload the security settings.
 */
package app.club;

import android.app.Dialog;

import org.json.JSONObject;

public final class SecurityVerifyRunnable implements Runnable {
    public final int action;
    public final AccountScreen owner;
    public final Dialog[] dialogs;
    public final JSONObject account;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                AccountScreen owner = this.owner;
                owner.api.sendSigned("/account/security/verify", ApiClient.jsonOf(), new VerifyResponseCallback(owner, this.dialogs, this.account, 1));
                return;
            default:
                AccountScreen screen = this.owner;
                Dialog dialog = this.dialogs[0];
                screen.getClass();
                dialog.dismiss();
                screen.loadSecuritySettings(this.account);
                return;
        }
    }

    public SecurityVerifyRunnable(AccountScreen owner, Dialog[] dialogs, JSONObject account, int action) {
        this.action = action;
        this.owner = owner;
        this.dialogs = dialogs;
        this.account = account;
    }
}
