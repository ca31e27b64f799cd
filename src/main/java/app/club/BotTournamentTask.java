package app.club;

import android.app.Dialog;

import org.json.JSONObject;

import app.tournament.TournamentDialog;

/**
 * Sends one request to /tournaments/bots with the tournament id, botCount and startingBalance,
 * handing the dialog to the response handler.
 */
public final class BotTournamentTask implements Runnable {

    public final TournamentDialog api;
    public final JSONObject tournament;
    public final int botCount;
    public final long startingBalance;
    public final Dialog dialog;

    public BotTournamentTask(final TournamentDialog tournamentScreen, final JSONObject jsonObject, final int n, final long n2, final Dialog dialog) {
        this.api = tournamentScreen;
        this.tournament = jsonObject;
        this.botCount = n;
        this.startingBalance = n2;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        final JSONObject jsonOf = ApiClient.jsonOf("tournamentID", tournament.optString("id"),
                "count", botCount, "startingBalance", startingBalance);
        api.fetchOnce("/tournaments/bots", jsonOf, new UiTask(14, dialog));
    }
}
