package app.club;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.json.JSONObject;

import app.dispatch.DispatchTask;

/**
 * Collects finish and accent choices and confirms saving them; it does nothing while hasImage is
 * set.
 */
public final class ClubSettingsClickListener implements View.OnClickListener {
    public final String[] finishIds;
    public final Spinner finishSpinner;
    public final boolean leagueMode;
    public final String[] accentIds;
    public final Spinner accentSpinner;
    public final boolean applyToLeague;
    public final Button saveButton;
    public final PhotoUploader photoUploader;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PhotoUploader photoUploader = this.photoUploader;
        if (photoUploader.hasImage) {
            return;
        }
        // Spinner positions index the ID arrays directly, so each array must match its spinner's
        // entries in order and length.
        JSONObject params = ApiClient.jsonOf("clubID", photoUploader.payload.optString("id"), "finish", this.finishIds[this.finishSpinner.getSelectedItemPosition()]);
        boolean z = this.leagueMode;
        String[] strArr = this.accentIds;
        Spinner spinner = this.accentSpinner;
        boolean z2 = this.applyToLeague;
        try {
            // In league mode the accent is sent only with applyToLeague, as "leagueAccentID".
            // Otherwise it is always sent as "accentID". A failed put is ignored and the request
            // still goes out.
            if (z) {
                if (z2) {
                    params.put("leagueAccentID", strArr[spinner.getSelectedItemPosition()]);
                }
            } else {
                params.put("accentID", strArr[spinner.getSelectedItemPosition()]);
            }
        } catch (Exception ignored) {
        }
        // The prompt wording depends only on applyToLeague, not on leagueMode.
        UiBuilder.showMessageDialog(photoUploader.activity, "Personalizar casa", z2 ? "Salvar o acabamento e a cor de iluminação de todos os clubes da liga?" : "Salvar a personalização desta casa?", "Salvar", new DispatchTask(photoUploader, this.saveButton, params, 5), "Cancelar", null);
    }

    public ClubSettingsClickListener(PhotoUploader photoUploader, String[] strArr, Spinner spinner, boolean z, String[] strArr2, Spinner spinner2, boolean z2, Button button) {
        this.photoUploader = photoUploader;
        this.finishIds = strArr;
        this.finishSpinner = spinner;
        this.leagueMode = z;
        this.accentIds = strArr2;
        this.accentSpinner = spinner2;
        this.applyToLeague = z2;
        this.saveButton = button;
    }
}
