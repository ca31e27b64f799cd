package app.club;

import android.widget.Button;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class AuthCallback implements EventListener {
    public final int kind;
    public final Button button;
    public final MainActivity activity;
    /**
     * Argument order selects the kind: (activity, button) handles the login result and (button,
     * activity) handles password recovery.
     */
    public AuthCallback(MainActivity a, Button b) { kind = 0; activity = a; button = b; }
    public AuthCallback(Button b, MainActivity a) { kind = 1; button = b; activity = a; }
    @Override
    public void onEvent(String error, JSONObject data) { switch (kind) {
        case 0 -> activity.onAuthResult(button, data, error);
        // The button is re-enabled either way. A default text is used when the server sends no
        // message.
        default -> { button.setEnabled(true); String message = error != null ? error : data.optString("message", "Confira seu e-mail para continuar."); UiBuilder.showMessageDialog(activity, "Recuperar senha", message, "Entendi", null, null, null); }
    } }
}
