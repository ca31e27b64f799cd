/*
 * Sends a bot request for one tournament when run: the tournament id, bot count and starting
 * balance captured at construction are packed into a JSON body and posted to /tournaments/bots
 * through the dialog's fetchOnce.
 */
package app.club;

import android.app.Dialog;

import org.json.JSONObject;

import app.tournament.TournamentDialog;

public final class BotTournamentTask implements Runnable {

    public final TournamentDialog tournamentDialog;
    public final JSONObject tournament;
    public final int botCount;
    public final long startingBalance;
    public final Dialog dialog;

    public BotTournamentTask(final TournamentDialog tournamentDialog, final JSONObject tournament, final int botCount, final long startingBalance, final Dialog dialog) {
        this.tournamentDialog = tournamentDialog;
        this.tournament = tournament;
        this.botCount = botCount;
        this.startingBalance = startingBalance;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        final JSONObject body = ApiClient.jsonOf("tournamentID", tournament.optString("id"),
                "count", botCount, "startingBalance", startingBalance);
        // The response handler is a UiTask built with code 14 and the same dialog given to this
        // task.
        tournamentDialog.fetchOnce("/tournaments/bots", body, new UiTask(14, dialog));
    }
}
