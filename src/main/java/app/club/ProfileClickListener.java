/*
 * Handles clicks in one of two modes fixed by the constructor. Mode 0 validates and saves the
 * account profile, and mode 1 submits a code for a native auth challenge. Both modes store their
 * values in the same fields, which have general names and mostly Object types, so each branch
 * casts them back; for example, challenges holds the name field in mode 0 and the challenge holder
 * in mode 1. Each mode disables its button before sending a signed request and passes that button
 * to the response handler.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

import app.credential.ResponseHandler;

public final class ProfileClickListener implements View.OnClickListener {
    public final int mode;
    public final EditText nickField;
    public final Button saveButton;
    public final Object screen;
    public final Object challenges;
    public final Object activity;
    public final boolean[] useProfilePhoto;
    public final Dialog dialog;
    public final Object callback;

    /**
     * Mode 1 submits a native challenge code. challenge is a one-element holder, so a
     * challenge replaced after construction is still the one sent.
     */
    public ProfileClickListener(EditText codeField, Button confirmButton, ApiClient api, JSONObject[] challenge, MainActivity activity, boolean[] useProfilePhoto, Dialog dialog, ActivityCallback callback) {
        this.mode = 1;
        this.nickField = codeField;
        this.saveButton = confirmButton;
        this.screen = api;
        this.challenges = challenge;
        this.activity = activity;
        this.useProfilePhoto = useProfilePhoto;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // Every mode except 0 runs the challenge branch.
        switch (this.mode) {
            case 0:
                AccountScreen accountScreen = (AccountScreen) this.screen;
                EditText nickField = this.nickField;
                EditText nameField = (EditText) this.challenges;
                int[] avatar = (int[]) this.activity;
                Switch hapticsSwitch = (Switch) this.callback;
                Dialog dialog = this.dialog;
                // The nick is trimmed first, so " ab " passes as "ab" while "a" or blank input
                // shows the message and sends nothing.
                String nick = nickField.getText().toString().trim();
                if (nick.length() < 2) {
                    UiBuilder.showMessageDialog(accountScreen.activity, "Perfil", "Informe um nick com pelo menos dois caracteres.", "Entendi", null, null, null);
                    return;
                }
                Button saveButton = this.saveButton;
                // The button is disabled before the request to block duplicate submits. The
                // callback is handed the button, the haptics switch and the dialog.
                saveButton.setEnabled(false);
                // avatar and useProfilePhoto are read from one-element arrays at click time, so
                // changes made after the listener was built are sent.
                accountScreen.api.sendSigned("/account/profile", ApiClient.jsonOf("nick", nick, "profileName", nameField.getText().toString().trim(), "avatar", Integer.valueOf(avatar[0]), "useProfilePhoto", Boolean.valueOf(this.useProfilePhoto[0])), new ResponseHandler(accountScreen, saveButton, hapticsSwitch, dialog, 2));
                return;
            default:
                ApiClient api = (ApiClient) this.screen;
                JSONObject[] challenge = (JSONObject[]) this.challenges;
                MainActivity activity = (MainActivity) this.activity;
                ActivityCallback callback = (ActivityCallback) this.callback;
                EditText codeField = this.nickField;
                // A blank code returns at once, leaving the button enabled.
                if (codeField.getText().toString().trim().isEmpty()) {
                    return;
                }
                Button confirmButton = this.saveButton;
                confirmButton.setEnabled(false);
                // challenge[0] must hold the current challenge before the button is clicked.
                api.sendSigned("/auth/challenge/native", ApiClient.jsonOf("challengeID", challenge[0].optString("challengeID"), "code", codeField.getText().toString().trim()), new ReserveCallback(confirmButton, activity, this.useProfilePhoto, codeField, this.dialog, callback));
                return;
        }
    }

    /**
     * Mode 0 reuses the shared fields: the name field goes into challenges, the avatar array into
     * activity and the haptics switch into callback.
     */
    public ProfileClickListener(AccountScreen accountScreen, EditText nickField, Button saveButton, EditText nameField, int[] avatar, boolean[] useProfilePhoto, Switch hapticsSwitch, Dialog dialog) {
        this.mode = 0;
        this.screen = accountScreen;
        this.nickField = nickField;
        this.saveButton = saveButton;
        this.challenges = nameField;
        this.activity = avatar;
        this.useProfilePhoto = useProfilePhoto;
        this.callback = hapticsSwitch;
        this.dialog = dialog;
    }
}
