package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

import app.credential.ResponseHandler;

/**
 * Two click actions chosen by mode. The field names follow mode 0, the profile save. Mode 1 reuses
 * screen, challenges, activity and callback for ApiClient, the challenge holder, MainActivity and
 * ActivityCallback.
 */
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
     * Mode 1 submits a native challenge code. jSONObjectArr is a one-element holder, so a
     * challenge replaced after construction is still the one sent.
     */
    public ProfileClickListener(EditText editText, Button button, ApiClient apiClient, JSONObject[] jSONObjectArr, MainActivity mainActivity, boolean[] useProfilePhoto, Dialog dialog, ActivityCallback activityCallback) {
        this.mode = 1;
        this.nickField = editText;
        this.saveButton = button;
        this.screen = apiClient;
        this.challenges = jSONObjectArr;
        this.activity = mainActivity;
        this.useProfilePhoto = useProfilePhoto;
        this.dialog = dialog;
        this.callback = activityCallback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AccountScreen accountDialogs = (AccountScreen) this.screen;
                EditText editText = this.nickField;
                EditText editText2 = (EditText) this.challenges;
                // avatar and useProfilePhoto are one-element arrays. Other controls in the dialog
                // can change them after this listener is built, and the values are read at click
                // time.
                int[] avatar = (int[]) this.activity;
                Switch photoSwitch = (Switch) this.callback;
                Dialog dialog = this.dialog;
                String trim = editText.getText().toString().trim();
                // The nick must have at least two characters after trimming. On failure the button
                // stays enabled and nothing is sent.
                if (trim.length() < 2) {
                    UiBuilder.showMessageDialog(accountDialogs.activity, "Perfil", "Informe um nick com pelo menos dois caracteres.", "Entendi", null, null, null);
                    return;
                }
                Button button = this.saveButton;
                // The button is disabled before the request to block duplicate submits. The
                // callback is handed the button, the photo switch and the dialog.
                button.setEnabled(false);
                accountDialogs.api.sendSigned("/account/profile", ApiClient.jsonOf("nick", trim, "profileName", editText2.getText().toString().trim(), "avatar", Integer.valueOf(avatar[0]), "useProfilePhoto", Boolean.valueOf(this.useProfilePhoto[0])), new ResponseHandler(accountDialogs, button, photoSwitch, dialog, 2));
                return;
            default:
                ApiClient apiClient = (ApiClient) this.screen;
                JSONObject[] jSONObjectArr = (JSONObject[]) this.challenges;
                MainActivity mainActivity = (MainActivity) this.activity;
                ActivityCallback activityCallback = (ActivityCallback) this.callback;
                EditText editText3 = this.nickField;
                // A blank code returns silently, with no request and no message.
                if (editText3.getText().toString().trim().isEmpty()) {
                    return;
                }
                Button button2 = this.saveButton;
                button2.setEnabled(false);
                // jSONObjectArr[0] must hold the current challenge before the button is clicked.
                apiClient.sendSigned("/auth/challenge/native", ApiClient.jsonOf("challengeID", jSONObjectArr[0].optString("challengeID"), "code", editText3.getText().toString().trim()), new ReserveCallback(button2, mainActivity, this.useProfilePhoto, editText3, this.dialog, activityCallback));
                return;
        }
    }

    /**
     * Mode 0 constructor. The field slots hold different types than their names suggest; see
     * onClick.
     */
    public ProfileClickListener(AccountScreen dialogs, EditText nickField, Button saveButton, EditText nameField, int[] avatar, boolean[] useProfilePhoto, Switch photoSwitch, Dialog dialog) {
        this.mode = 0;
        this.screen = dialogs;
        this.nickField = nickField;
        this.saveButton = saveButton;
        this.challenges = nameField;
        this.activity = avatar;
        this.useProfilePhoto = useProfilePhoto;
        this.callback = photoSwitch;
        this.dialog = dialog;
    }
}
