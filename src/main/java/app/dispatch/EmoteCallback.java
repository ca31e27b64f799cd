/*
 * Handles server replies for three account and table actions; the kind chooses the branch and how
 * first, second and third are cast. Kind 8 finishes an account deletion by logging out. Kind 9
 * builds the authenticator setup dialog from the returned secret and link, and wires its confirm
 * button to MultiActionClickListener. Kind 11 clears a sending flag and closes the dialog it was
 * given. Each branch shows the server's error in a message dialog instead of going on.
 */
package app.dispatch;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

import app.club.AccountScreen;
import app.club.EventListener;
import app.club.MultiActionClickListener;
import app.club.UiBuilder;

/**
 * Server replies for account and table actions, chosen by kind: 8 account deletion, 9
 * authenticator setup, 11 reaction sent. first, second and third hold what each kind was built
 * with and are cast back here.
 */
public final class EmoteCallback implements EventListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public EmoteCallback(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onEvent(String error, JSONObject payload) {
        // Any kind other than 8 or 9 takes the default branch with kind 11's casts.
        switch (this.kind) {
            case 8: {
                AccountScreen owner = (AccountScreen) this.first;
                Button confirmButton = (Button) this.second;
                // The dialog sits in a one-element array so it can be filled in after this
                // callback is built; a null entry is skipped below.
                Dialog[] dialogs = (Dialog[]) this.third;
                MainActivity activity = owner.activity;
                // On failure the button comes back so the deletion can be retried.
                if (error != null) {
                    confirmButton.setEnabled(true);
                    UiBuilder.showMessageDialog(activity, "Excluir conta", error, "Entendi", null, null, null);
                    return;
                }
                if (dialogs[0] != null) dialogs[0].dismiss();
                // The account is gone on the server, so the local session is cleared and the login
                // screen opens.
                activity.loggedOut(null);
                UiBuilder.showInfoDialog(activity, "Conta excluída", "Sua conta foi excluída e a sessão foi encerrada neste aparelho.");
                return;
            }
            case 9: {
                AccountScreen owner = (AccountScreen) this.first;
                Dialog protection = (Dialog) this.second;
                JSONObject account = (JSONObject) this.third;
                MainActivity activity = owner.activity;
                if (error != null) {
                    UiBuilder.showMessageDialog(activity, "Autenticador", error, "Entendi", null, null, null);
                    return;
                }
                // optString gives empty strings when the reply lacks these keys, and the dialog
                // still opens.
                String secret = payload.optString("secret");
                String otpauthURL = payload.optString("otpauthURL");
                LinearLayout body = UiBuilder.makeVerticalLayout(activity, 20);
                UiBuilder.addWithTopMargin(body, UiBuilder.buildGuideHeader(activity, "PROTEÇÃO", "Ativar autenticador", "Adicione esta chave ao aplicativo autenticador e digite o código de 6 dígitos que ele mostrar."), 0);
                TextView secretView = UiBuilder.makeTextView(activity, secret, 16, true);
                secretView.setTypeface(Typeface.MONOSPACE);
                // A selectable secret can be copied for manual entry into an authenticator.
                secretView.setTextIsSelectable(true);
                secretView.setContentDescription("Chave do autenticador, " + secret);
                UiBuilder.addWithTopMargin(body, secretView, 18);
                Button openButton = UiBuilder.makeButton(activity, "Abrir no autenticador", false);
                UiBuilder.addWithTopMargin(body, openButton, 14);
                EditText codeInput = AccountScreen.createInputField(activity, "Código de 6 dígitos", "", false);
                // The number class brings up a numeric keyboard for the code.
                codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                UiBuilder.addWithTopMargin(body, codeInput, 18);
                TextView status = UiBuilder.makeTextView(activity, "", 12, false);
                UiBuilder.addWithTopMargin(body, status, 8);
                Button confirmButton = UiBuilder.makeButton(activity, "Ativar autenticador", true);
                UiBuilder.addWithTopMargin(body, confirmButton, 18);
                Dialog setup = UiBuilder.showContentDialog(activity, "Autenticador", body, true);
                // getWindow can return null, in which case the dialog shows without the secure
                // flag.
                if (setup.getWindow() != null) {
                    // The secret stays out of screenshots and recent apps.
                    setup.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                // The link is opened only when the button is tapped, not when the dialog appears.
                openButton.setOnClickListener(view -> {
                    try {
                        // A link no installed app handles makes startActivity throw
                        // ActivityNotFoundException, a RuntimeException, so the status line
                        // explains instead of the app crashing.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(otpauthURL)));
                    } catch (RuntimeException noAuthenticator) {
                        status.setText("Nenhum autenticador abriu o link. Digite a chave no aplicativo.");
                    }
                });
                // On success RecoveryCodesCallback closes this dialog and the protection screen
                // under it, then shows the recovery codes.
                confirmButton.setOnClickListener(new MultiActionClickListener(owner, confirmButton, codeInput, status, setup, protection, account));
                return;
            }
            default: {
                // Kind 11: the reaction was sent, or not. Either way another card may be tapped.
                boolean[] sending = (boolean[]) this.first;
                MainActivity activity = (MainActivity) this.second;
                Dialog[] dialogs = (Dialog[]) this.third;
                // sending is a one-element array, so clearing it here is visible to the code that
                // built this callback.
                sending[0] = false;
                if (error != null) {
                    UiBuilder.showMessageDialog(activity, "Reações", error, "Entendi", null, null, null);
                    return;
                }
                // On success the dialog held in dialogs[0], if set, closes; after an error it
                // stays open.
                if (dialogs[0] != null) dialogs[0].dismiss();
                return;
            }
        }
    }
}
