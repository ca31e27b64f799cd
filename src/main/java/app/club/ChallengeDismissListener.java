package app.club;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * The one-element arrays are shared with the dialog's code, so the flag and challenge are read as
 * they stand at dismiss time.
 */
public final class ChallengeDismissListener implements DialogInterface.OnDismissListener {

    public final ApiClient api;
    public final JSONObject[] challenge;
    public final EditText challengeInput;
    public final boolean[] accepted;

    public ChallengeDismissListener(EditText challengeInput, boolean[] accepted, ApiClient api, JSONObject[] challenge) {
        this.challengeInput = challengeInput;
        this.accepted = accepted;
        this.api = api;
        this.challenge = challenge;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.challengeInput.setText("");
        // A dismissal without acceptance cancels the challenge, so challenge[0] must be set by
        // then. The dialog is gone, so the reply to the cancel is not read.
        if (!this.accepted[0]) {
            this.api.sendSigned("/auth/challenge/cancel/native", ApiClient.jsonOf("challengeID", this.challenge[0].optString("challengeID")), (error, payload) -> { });
        }
    }
}
