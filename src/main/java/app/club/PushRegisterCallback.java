/*
 * Handles the server reply to a push registration. It clears the manager's in-progress flag, and
 * it records the account, token and server push availability only on success. When `notify` is
 * set, it also refreshes settings and tells the user the outcome.
 */
package app.club;

import android.content.Context;
import android.content.SharedPreferences;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class PushRegisterCallback implements EventListener {
    public final PushNotificationManager registrar;
    public final String account;
    public final SharedPreferences prefs;
    public final String token;
    public final boolean notify;
    public PushRegisterCallback(PushNotificationManager registrar, String account, SharedPreferences prefs, String token, boolean notify) {
        this.registrar = registrar;
        this.account = account;
        this.prefs = prefs;
        this.token = token;
        this.notify = notify;
    }

    @Override public void onEvent(String error, JSONObject payload) {
        PushNotificationManager registrar = this.registrar;
        MainActivity activity = registrar.activity;
        registrar.inProgress = false;
        // only remember the registration if the account is unchanged and push is still enabled
        if (error == null && account.equals(registrar.accountID) && activity.getSharedPreferences("galronor.native.push.v1", Context.MODE_PRIVATE).getBoolean("enabled", false))
            prefs.edit().putString("registeredAccount", account).putString("registeredToken", token).putBoolean("serverAvailable", payload.optBoolean("pushAvailable")).apply();
        // Settings refresh before the dialog, after the registration state above has been stored.
        if (notify) registrar.settings.run();
        // An error text wins. Otherwise `pushAvailable` chooses between the ready message and the
        // not-yet-configured message.
        if (notify) UiBuilder.showMessageDialog(activity, "Notificações", error != null ? error : payload.optBoolean("pushAvailable") ? "Este aparelho está pronto para receber avisos do Galronor." : "Aparelho registrado. O envio do servidor ainda está sendo configurado.", "Entendi", null, null, null);
    }
}
