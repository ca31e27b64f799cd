/*
 * Handles the end of a push-token fetch. A failed fetch is reported through a PushRegisterCallback
 * that has no token. A successful fetch with notify off is dropped when the same token and account
 * are already stored in the "galronor.native.push.v1" preferences. Any other token is posted with
 * the installation ID to "/notifications/device", and the same preferences go to the callback that
 * handles the reply.
 */
package fcm;

import android.content.Context;
import android.content.SharedPreferences;

import app.club.ApiClient;
import app.club.PushNotificationManager;
import app.club.PushRegisterCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Receives this device's push token and registers it with the server for the account that asked.
 * With notify set (the user turned notifications on) the outcome is always reported; otherwise a
 * token already registered for the same account is not sent again.
 */
public final class TokenListener implements OnCompleteListener<String> {
    public final PushNotificationManager registrar;
    public final boolean notify;
    public final String account;

    public TokenListener(PushNotificationManager registrar, boolean notify, String account) {
        this.registrar = registrar;
        this.notify = notify;
        this.account = account;
    }

    @Override
    public void onComplete(Task<String> task) {
        SharedPreferences prefs = registrar.activity.getSharedPreferences("galronor.native.push.v1", Context.MODE_PRIVATE);
        // Without a token nothing is registered; the callback clears inProgress and reports it.
        if (!task.isSuccessful()) {
            new PushRegisterCallback(registrar, account, prefs, null, notify)
                    .onEvent("Não foi possível preparar as notificações neste aparelho. Tente novamente.", null);
            return;
        }
        String token = task.getResult();
        // The skip needs both stored values to match; a missing value reads as null and never
        // equals the token, so the first registration on a device is always sent.
        if (!notify && token.equals(prefs.getString("registeredToken", null))
                && account.equals(prefs.getString("registeredAccount", null))) {
            // No callback runs on this path, so inProgress has to be cleared here; otherwise the
            // registrar would stay marked busy.
            registrar.inProgress = false;
            return;
        }
        registrar.api.sendSigned("/notifications/device", ApiClient.jsonOf(
                "installationID", PushNotificationManager.getInstallationId(registrar.activity), "token", token),
                new PushRegisterCallback(registrar, account, prefs, token, notify));
    }
}
