/*
 * Builds the account dialogs: a password-recovery form, an identity check that must pass before
 * account protection changes, and a request for the security settings. confirmAccountAccess picks
 * one path from the account JSON. A pending operation blocks it. A provider set without password
 * goes to Google sign-in or to a prompt to link Google. An account with no email gets a notice,
 * and any other account gets a password dialog with the stored email locked. Button listeners and
 * callbacks receive the fields, the dialog and onSuccess, and carry on from there.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

import app.dispatch.ActionTask;

/**
 * Holds the collaborators that the instance methods share: router.activity starts Google sign-in,
 * and api answers the pending-operation check and the settings fetch.
 */
public final class AccountScreen {
    public final ActionRouter router;
    public final MainActivity activity;
    public final ApiClient api;
    public final SoundManager soundManager;

    public AccountScreen(MainActivity activity, ApiClient api, SoundManager soundManager, ActionRouter router) {
        this.activity = activity;
        this.api = api;
        this.soundManager = soundManager;
        this.router = router;
    }

    /**
     * Builds a single-line field whose hint also serves as its content description. With
     * secureText it uses the text-password input type and masks the text. Otherwise it uses text
     * with word capitalisation.
     */
    public static EditText createInputField(Activity activity, String hint, String text, boolean secureText) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setText(text);
        field.setSingleLine(true);
        field.setTextColor(-13228774);
        field.setTextSize(16.0F);
        // Callers that need an email keyboard replace this input type after the call, as both
        // dialogs below do.
        field.setInputType(secureText ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        if (secureText) {
            field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        field.setPadding(UiBuilder.dp(activity, 14.0F), UiBuilder.dp(activity, 12.0F), UiBuilder.dp(activity, 14.0F), UiBuilder.dp(activity, 12.0F));
        field.setBackground(UiBuilder.roundedBackground(-1039, -3293272, 9, activity));
        field.setContentDescription(hint);
        return field;
    }

    /**
     * Static, so it needs only the activity and the client. The dialog is shown before the send
     * button gets its listener, which receives the email field, the button, the client, the
     * activity and action 0.
     */
    public static void showPasswordRecovery(MainActivity activity, ApiClient apiClient) {
        LinearLayout root = UiBuilder.makeVerticalLayout(activity, 20);
        LinearLayout header = UiBuilder.buildGuideHeader(activity, "SUA IDENTIDADE", "Recuperar senha", "Receba um link para criar uma nova senha.");
        UiBuilder.addWithTopMargin(root, header, 0);
        EditText emailInput = createInputField(activity, "seu@email.com", "", false);
        // Switches to email-address input after createInputField set the plain-text type.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        UiBuilder.addWithTopMargin(root, emailInput, 20);
        TextView message = UiBuilder.makeTextView(activity, "Abra o link recebido por e-mail e volte para entrar no aplicativo. Para contas somente Google ou Apple, recupere o acesso pelo próprio provedor.", 14, false);
        UiBuilder.addWithTopMargin(root, message, 16);
        Button sendButton = UiBuilder.makeButton(activity, "Enviar instruções", true);
        UiBuilder.addWithTopMargin(root, sendButton, 22);
        UiBuilder.showContentDialog(activity, "Recuperar senha", root, true);
        sendButton.setOnClickListener(new ActionClickListener(emailInput, sendButton, apiClient, activity, 0));
    }

    /** Confirma a identidade antes de alterar a proteção da conta. */
    public final void confirmAccountAccess(JSONObject account, Runnable onSuccess) {
        // Checked before the providers, so no sign-in dialog opens while an operation still awaits
        // confirmation.
        if (this.api.hasPendingOperation()) {
            UiBuilder.showMessageDialog(this.activity, "Conta", "Confirme a operação pendente antes de entrar novamente.", "Entendi", null, null, null);
        } else {
            JSONObject providers = account.optJSONObject("providers");
            // A missing providers object skips this branch and falls to the email check. For
            // example, {"password":false,"google":true} starts Google sign-in with onSuccess and
            // returns. {"password":false} on its own shows the link prompt, whose button runs
            // ActionTask action 20 with onSuccess.
            if (providers != null && !providers.optBoolean("password")) {
                if (providers.optBoolean("google")) {
                    this.router.activity.startGoogle(false, onSuccess);
                    return;
                }

                UiBuilder.showMessageDialog(this.activity, "Confirmar acesso no Android", "Vincule um acesso Google a este mesmo ID para confirmar sua identidade no Android.", "Continuar com Google", new ActionTask(this, 20, onSuccess), "Cancelar", null);
            } else if (account.optString("email").isEmpty()) {
                UiBuilder.showMessageDialog(this.activity, "Conta", "Vincule um acesso em Acesso à conta antes de alterar a proteção.", "Entendi", null, null, null);
            } else {
                LinearLayout root = UiBuilder.makeVerticalLayout(this.activity, 20);
                LinearLayout header = UiBuilder.buildGuideHeader(this.activity, "SUA CONTA", "Confirme seu acesso", "Entre novamente antes de alterar a proteção.");
                UiBuilder.addWithTopMargin(root, header, 0);
                EditText emailInput = createInputField(this.activity, "E-mail", account.optString("email"), false);
                emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // The stored email is shown but locked, so the user supplies only the password.
                emailInput.setEnabled(false);
                UiBuilder.addWithTopMargin(root, emailInput, 18);
                EditText passwordInput = createInputField(this.activity, "Sua senha", "", true);
                UiBuilder.addWithTopMargin(root, passwordInput, 12);
                Button button = UiBuilder.makeButton(this.activity, "Confirmar acesso", true);
                UiBuilder.addWithTopMargin(root, button, 20);
                Dialog dialog = UiBuilder.showContentDialog(this.activity, "Confirme seu acesso", root, true);
                Window window = dialog.getWindow();
                if (window != null) {
                    // FLAG_SECURE keeps the password dialog out of screenshots and the recent-apps
                    // preview.
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

                // The listener gets this screen, both fields, the button, the account, the dialog
                // and onSuccess.
                button.setOnClickListener(new MultiActionClickListener(this, passwordInput, button, emailInput, account, dialog, onSuccess));
            }
        }
    }

    /** Carrega as configurações de segurança da conta. */
    public final void loadSecuritySettings(JSONObject body) {
        // The body goes to SettingsCallback with action 1, not to fetch, which takes only the path
        // and the callback.
        this.api.fetch("/account/security", new SettingsCallback(this, body, 1));
    }

}
