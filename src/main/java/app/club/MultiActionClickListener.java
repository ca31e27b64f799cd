/*
 * One click handler is shared by three buttons, and the constructor used decides which: a login
 * button, a button that confirms a security code, and a button that sends a club notice. Each
 * constructor fixes mode and stores its inputs in the shared fields; callbackOrTitle holds a
 * Runnable, a Dialog or a recipient name. onClick casts the fields back according to mode. For the
 * two account requests it disables the button and hands the rest to a callback; the notice path
 * first checks its text and asks for confirmation.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import auth.LoginCallback;

import app.dispatch.ClubSession;

import org.json.JSONObject;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Set only by the constructors: 0 for login, 1 for the security code, 2 for the club notice,
     * which onClick handles in its default branch.
     */
    public final int mode;
    public final Object owner;
    /**
     * Its type depends on mode: the Runnable handed to LoginCallback, the setup Dialog passed to
     * RecoveryCodesCallback, or the recipient String shown in the confirmation title.
     */
    public final Object callbackOrTitle;
    public final EditText primaryInput;
    public final Button button;
    /**
     * Declared as TextView, but the login and notice branches cast it to EditText, which their
     * constructors guarantee by taking an EditText parameter.
     */
    public final TextView secondaryInput;
    public final JSONObject payload;
    public final Dialog dialog;

    public MultiActionClickListener(final AccountScreen owner, final EditText primaryInput,
                                    final Button button, final EditText secondaryInput,
                                    final JSONObject payload, final Dialog dialog,
                                    final Runnable onSuccess) {
        mode = 0;
        this.owner = owner;
        this.primaryInput = primaryInput;
        this.button = button;
        this.secondaryInput = secondaryInput;
        this.payload = payload;
        this.dialog = dialog;
        callbackOrTitle = onSuccess;
    }

    public MultiActionClickListener(final AccountScreen owner, final Button button,
                                    final EditText primaryInput, final TextView secondaryInput,
                                    final Dialog dialog, final Dialog setupDialog,
                                    final JSONObject payload) {
        mode = 1;
        this.owner = owner;
        this.button = button;
        this.primaryInput = primaryInput;
        this.secondaryInput = secondaryInput;
        this.dialog = dialog;
        callbackOrTitle = setupDialog;
        this.payload = payload;
    }

    public MultiActionClickListener(final ClubSession owner, final EditText titleInput,
                                    final EditText messageInput, final String recipient,
                                    final Button button, final JSONObject payload,
                                    final Dialog dialog) {
        mode = 2;
        this.owner = owner;
        primaryInput = titleInput;
        secondaryInput = messageInput;
        callbackOrTitle = recipient;
        this.button = button;
        this.payload = payload;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0: {
                final AccountScreen owner = (AccountScreen) this.owner;
                final EditText emailInput = (EditText) this.secondaryInput;
                final Runnable onSuccess = (Runnable) this.callbackOrTitle;
                final EditText passwordInput = this.primaryInput;
                // The password is read before the field is cleared, or it would be lost, and it is
                // sent untrimmed while the email is trimmed.
                final String currentPassword = passwordInput.getText().toString();
                passwordInput.setText("");
                // Disabling the button before the request keeps further taps from sending a second
                // login; the button itself is passed on to LoginCallback.
                this.button.setEnabled(false);
                owner.api.sendSigned("/auth/login/native", ApiClient.jsonOf("email", emailInput.getText().toString().trim(), "password", currentPassword), new LoginCallback(owner, this.button, this.payload, this.dialog, onSuccess));
                break;
            }
            case 1: {
                final AccountScreen owner = (AccountScreen) this.owner;
                final Button button = this.button;
                final Dialog setupDialog = (Dialog) this.callbackOrTitle;
                button.setEnabled(false);
                // Only the trimmed code goes in the body; the callback receives the button, both
                // inputs, both dialogs and the payload.
                owner.api.sendSigned("/account/security/enable", ApiClient.jsonOf("code", this.primaryInput.getText().toString().trim()), new RecoveryCodesCallback(owner, button, this.primaryInput, this.secondaryInput, this.dialog, setupDialog, this.payload));
                break;
            }
            default: {
                final ClubSession owner = (ClubSession) this.owner;
                final EditText messageInput = (EditText) this.secondaryInput;
                final String recipient = (String) this.callbackOrTitle;
                final String title = this.primaryInput.getText().toString().trim();
                final String message = messageInput.getText().toString().trim();
                // Both trimmed texts need at least 3 characters: a title "Oi" (2) shows the info
                // dialog instead, while title "Aviso" with message "Reunião" opens the
                // confirmation.
                if (title.length() >= 3 && message.length() >= 3) {
                    // Nothing is sent yet: a RequestTask built with the trimmed title, message and
                    // code 2 is passed as the confirm action, and the cancel button gets no
                    // action.
                    UiBuilder.showMessageDialog(owner.activity, "Enviar aviso para " + recipient + "?", title + "\n\n" + message, "Enviar aviso", new RequestTask(owner, this.button, this.payload, title, message, this.dialog, 2), "Cancelar", null);
                    break;
                }
                UiBuilder.showInfoDialog(owner.activity, "Segurança do clube", "Informe título e mensagem com pelo menos 3 caracteres.");
                break;
            }
        }
    }
}
