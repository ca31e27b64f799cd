/*
 * Routes an auth reply by constructor: the (activity, button) form forwards it to the activity's
 * auth handler, and the (button, activity) form re-enables the button and shows a password
 * recovery dialog.
 */
package app.club;

import android.widget.Button;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class AuthCallback implements EventListener {
    public final int kind;
    public final Button button;
    public final MainActivity activity;
    public AuthCallback(MainActivity activity, Button button) { kind = 0; this.activity = activity; this.button = button; }
    public AuthCallback(Button button, MainActivity activity) { kind = 1; this.button = button; this.activity = activity; }
    @Override
    public void onEvent(String error, JSONObject data) { switch (kind) {
        case 0 -> activity.onAuthResult(button, data, error);
        // data is read only when error is null, falling back to a fixed text if it has no message.
        default -> { button.setEnabled(true); String message = error != null ? error : data.optString("message", "Confira seu e-mail para continuar."); UiBuilder.showMessageDialog(activity, "Recuperar senha", message, "Entendi", null, null, null); }
    } }
}
