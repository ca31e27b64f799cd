/*
 * Posts a new club tournament built from values captured at construction, plus the name field,
 * which is read at run time.
 */
package app.club;

import android.app.Dialog;
import android.widget.EditText;

import app.tournament.TournamentDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cria um torneio do clube com os dados do formulário.
 */
public final class TournamentCreateTask implements Runnable {
    public final TournamentDialog tournamentDialog;
    public final EditText nameField;
    public final long entry;
    public final int maxPlayers;
    public final JSONArray prizes;
    public final Dialog dialog;

    public TournamentCreateTask(TournamentDialog tournamentDialog, EditText nameField, long entry, int maxPlayers, JSONArray prizes, Dialog dialog) {
        this.tournamentDialog = tournamentDialog;
        this.nameField = nameField;
        this.entry = entry;
        this.maxPlayers = maxPlayers;
        this.prizes = prizes;
        this.dialog = dialog;
    }

    @Override public void run() {
        // The name is read and trimmed when the task runs, not when it is built, so edits made
        // before then still count.
        JSONObject body = ApiClient.jsonOf("name", nameField.getText().toString().trim(),
                "entry", entry,
                "maxPlayers", maxPlayers,
                "prizes", prizes);
        try {
            // put declares JSONException. If it fails, the request still goes out, just without
            // clubID.
            body.put("clubID", tournamentDialog.club.optString("id"));
        } catch (Exception ignored) {
        }
        // The dialog is passed to UiTask kind 14, which handles the reply.
        tournamentDialog.fetchOnce("/tournaments/create", body, new UiTask(14, dialog));
    }
}
