/*
 * Builds the request body for saving a club's finish and accent choices when the save button is
 * tapped, then hands it to a confirmation dialog. onClick looks up the selected spinner positions
 * in the id arrays and adds an accent field whose key depends on leagueMode and applyToLeague. The
 * save itself runs through a DispatchTask with code 5 only when the user confirms. The
 * PhotoUploader supplies the club, the activity and the saving flag.
 */
package app.club;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.json.JSONObject;

import app.dispatch.DispatchTask;

/**
 * Collects finish and accent choices and confirms saving them; it does nothing while saving is
 * set.
 */
public final class ClubSettingsClickListener implements View.OnClickListener {
    /**
     * Indexed by the finish spinner's selected position, so its order must match the spinner's
     * items.
     */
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
        if (photoUploader.saving) {
            return;
        }
        JSONObject params = ApiClient.jsonOf("clubID", photoUploader.club.optString("id"), "finish", this.finishIds[this.finishSpinner.getSelectedItemPosition()]);
        try {
            // Three cases: league mode with applyToLeague sends leagueAccentID; league mode
            // without it sends no accent at all; outside league mode the accent goes under
            // accentID.
            if (this.leagueMode) {
                if (this.applyToLeague) {
                    params.put("leagueAccentID", this.accentIds[this.accentSpinner.getSelectedItemPosition()]);
                }
            } else {
                params.put("accentID", this.accentIds[this.accentSpinner.getSelectedItemPosition()]);
            }
        } catch (Exception ignored) {
        }
        // The text asks about every club in the league only when applyToLeague is set. Cancelar
        // has no action.
        UiBuilder.showMessageDialog(photoUploader.activity, "Personalizar casa", this.applyToLeague ? "Salvar o acabamento e a cor de iluminação de todos os clubes da liga?" : "Salvar a personalização desta casa?", "Salvar", new DispatchTask(photoUploader, this.saveButton, params, 5), "Cancelar", null);
    }

    public ClubSettingsClickListener(PhotoUploader photoUploader, String[] finishIds, Spinner finishSpinner, boolean leagueMode, String[] accentIds, Spinner accentSpinner, boolean applyToLeague, Button saveButton) {
        this.photoUploader = photoUploader;
        this.finishIds = finishIds;
        this.finishSpinner = finishSpinner;
        this.leagueMode = leagueMode;
        this.accentIds = accentIds;
        this.accentSpinner = accentSpinner;
        this.applyToLeague = applyToLeague;
        this.saveButton = saveButton;
    }
}
