/*
 * Handles the server reply to a club security dialog. Mode 0 reloads the club's moderation data on
 * success, and any other mode confirms that a personal warning was sent. Both branches ignore the
 * reply once the session is no longer active.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import org.json.JSONObject;

import app.dispatch.ReplyDispatcher;
import app.dispatch.ClubSession;

public final class ReportCallback implements EventListener {

    public final Button button;
    public final Dialog dialog;
    public final ClubSession session;
    public final int mode;

    public ReportCallback(ClubSession session, Button button, Dialog dialog, int mode) {
        this.mode = mode;
        this.session = session;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onEvent(String error, JSONObject response) {
        switch (this.mode) {
            case 0:
                ClubSession session = this.session;
                if (session.isActive()) {
                    // The button is enabled again whatever the result, so the user can retry after
                    // an error.
                    this.button.setEnabled(true);
                    if (error != null) {
                        // On error the dialog stays open and the message is shown on top of it.
                        UiBuilder.showInfoDialog(session.activity, "Segurança do clube", error);
                        return;
                    }
                    this.dialog.dismiss();
                    // Reloads the moderation data for this club and hands the reply to the
                    // session's dispatcher.
                    session.api.fetch("/moderation?clubID=" + session.clubId, new ReplyDispatcher(17, session));
                    return;
                }
                return;
            default:
                ClubSession clubSession = this.session;
                Activity activity = clubSession.activity;
                if (clubSession.isActive()) {
                    this.button.setEnabled(true);
                    if (error != null) {
                        UiBuilder.showInfoDialog(activity, "Segurança do clube", error);
                        return;
                    }
                    this.dialog.dismiss();
                    UiBuilder.showInfoDialog(activity, "Aviso pessoal", "Aviso enviado para a caixa de entrada do jogador.");
                    return;
                }
                return;
        }
    }
}
