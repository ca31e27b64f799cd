/*
 * Runs one of five deferred dialog actions chosen by kind, casting the four Object fields
 * differently for each kind, so whoever builds it must put the expected types in the matching
 * slots. Kinds 0 to 2 send a request, kind 3 refreshes a club activity feed, and any other kind
 * asks for confirmation before unbanning a player from a table.
 */
package app.club;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.credential.ResponseHandler;
import app.dispatch.EmoteCallback;

import org.json.JSONObject;

/**
 * Ações adiadas de diálogos: exclusão de conta, denúncia, limite de agente, atividade do clube
 * e desbloqueio de jogador.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object view;
    public final Object input;
    public final Object dialogs;

    /**
     * Kind comes last. What owner, view, input and dialogs hold depends on the kind, as the casts
     * in run show.
     */
    public ActionRunnable(Object owner, Object view, Object input, Object dialogs, int kind) {
        this.owner = owner; this.view = view; this.input = input; this.dialogs = dialogs; this.kind = kind;
    }

    @Override public void run() {
        switch (kind) {
            case 0 -> {
                AccountScreen owner = (AccountScreen) this.owner;
                Button confirmButton = (Button) view;
                EditText confirmInput = (EditText) input;
                Dialog[] dialogs = (Dialog[]) this.dialogs;
                // The button is disabled before the request so a second tap cannot send another
                // deletion. The reply goes to EmoteCallback kind 8 with the same button and
                // dialogs.
                confirmButton.setEnabled(false);
                owner.api.sendSigned("/account/delete", ApiClient.jsonOf(
                        "confirmID", confirmInput.getText().toString().trim()),
                        new EmoteCallback(owner, confirmButton, dialogs, 8));
            }
            case 1 -> ((ChatDialogController) owner).sendReport("/safety/report", (JSONObject) view, (String) input, (Dialog) dialogs);
            case 2 -> ((ClubScreen) owner).postAction("/clubs/agents/limit", ((ClubScreen) owner).clubBody(
                    "agentID", ((JSONObject) view).optString("id"),
                    "dailyLimit", input),
                    new UiTask(14, (Dialog) dialogs));
            case 3 -> {
                ClubScreen screen = (ClubScreen) owner;
                Dialog dialog = (Dialog) view;
                LinearLayout feed = (LinearLayout) input;
                Runnable[] hooks = (Runnable[]) dialogs;
                // The feed is fetched only while the dialog is still shown and the screen is not
                // closed, so a refresh that fires after either does nothing.
                if (dialog.isShowing() && !screen.closed) screen.api.fetch("/club-activity?clubID=" + screen.clubId,
                        new ResponseHandler(screen, dialog, feed, hooks, 5));
            }
            // Here the four slots carry the player label, the room code and the player ID, all as
            // strings.
            default -> {
                DominoTableView screen = (DominoTableView) owner;
                String playerLabel = (String) view;
                String code = (String) input;
                String playerID = (String) dialogs;
                screen.confirmAction("Desbloquear jogador?",
                        playerLabel + " poderá voltar a entrar nesta mesa.",
                        "Desbloquear",
                        "/rooms/unban-player",
                        ApiClient.jsonOf("code", code, "memberID", playerID));
            }
        }
    }
}
