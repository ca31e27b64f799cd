/*
 * Handles the server reply to an authenticator confirmation. The confirm button is re-enabled
 * either way. An error only shows a message and leaves the input and both dialogs open. On success
 * it clears the form, dismisses the authenticator and protection dialogs, and shows the returned
 * recovery codes in a dialog marked FLAG_SECURE. The done button of that dialog gets the codes
 * view, the dialog and a SafetyRunnable with code 6 for this account. If no codes come back, only
 * a warning is shown and that runnable goes unused.
 */
package app.club;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecoveryCodesCallback implements EventListener {
    public final EditText codeInput;
    public final Button confirmButton;
    public final Dialog authenticatorDialog;
    public final JSONObject account;
    public final Dialog protectionDialog;
    public final TextView statusView;

    public final AccountScreen owner;

    public RecoveryCodesCallback(AccountScreen owner, Button confirmButton, EditText codeInput, TextView statusView,
            Dialog authenticatorDialog, Dialog protectionDialog, JSONObject account) {
        this.owner = owner;
        this.confirmButton = confirmButton;
        this.codeInput = codeInput;
        this.statusView = statusView;
        this.authenticatorDialog = authenticatorDialog;
        this.protectionDialog = protectionDialog;
        this.account = account;
    }

    @Override
    public final void onEvent(String error, JSONObject reply) {
        AccountScreen screen = this.owner;
        MainActivity activity = screen.activity;
        // This runs before the error check so the user can try again after a failure.
        this.confirmButton.setEnabled(true);
        if (error != null) {
            UiBuilder.showMessageDialog(activity, "Autenticador", error, "Entendi", null, null, null);
            return;
        }
        // Clearing runs before dismissal, so a dialog reopened later starts empty.
        this.codeInput.setText("");
        this.statusView.setText("");
        this.authenticatorDialog.dismiss();
        this.protectionDialog.dismiss();
        JSONArray codes = reply.optJSONArray("recoveryCodes");
        SafetyRunnable safetyRunnable = new SafetyRunnable(screen, this.account, 6);
        if (codes == null || codes.length() == 0) {
            UiBuilder.showMessageDialog(activity, "Proteção",
                    "O servidor não retornou os códigos. Confira a proteção da conta.", "Entendi", null, null, null);
            return;
        }
        LinearLayout body = UiBuilder.makeVerticalLayout(activity, 20);
        UiBuilder.addWithTopMargin(body, UiBuilder.buildGuideHeader(activity, "GUARDE COM SEGURANÇA",
                "Códigos de recuperação",
                "Cada código substitui o autenticador uma única vez. Eles não serão exibidos novamente."), 0);
        // Codes are joined one per line, and trim drops the final newline: ["a","b"] becomes
        // "a\nb".
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < codes.length(); i++) {
            lines.append(codes.optString(i)).append('\n');
        }
        TextView codesView = UiBuilder.makeTextView(activity, lines.toString().trim(), 16, true);
        codesView.setTypeface(Typeface.MONOSPACE);
        // Selectable text lets the user copy the codes, since the dialog blocks screenshots.
        codesView.setTextIsSelectable(true);
        UiBuilder.addWithTopMargin(body, codesView, 20);
        Button doneButton = UiBuilder.makeButton(activity, "Já guardei os códigos", true);
        UiBuilder.addWithTopMargin(body, doneButton, 25);
        Dialog codesDialog = UiBuilder.showContentDialog(activity, "Códigos de recuperação", body, false);
        if (codesDialog.getWindow() != null) {
            // Keep the codes out of screenshots and recent-apps previews
            codesDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        doneButton.setOnClickListener(new ActionClickListener2(codesView, codesDialog, safetyRunnable, 1));
    }
}
