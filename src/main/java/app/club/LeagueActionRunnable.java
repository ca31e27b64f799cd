/*
 * Handles leaving or archiving a league in two steps that share this class. The first instance
 * builds the confirmation text and buttons, and the second sends the request, then reloads. The
 * league id passes unchanged from the first instance to the second.
 */
package app.club;

import android.app.Activity;

/**
 * Action 0 asks for confirmation, and confirming runs action 1, which submits. With archive true
 * the league is archived; with false it is left.
 */
public final class LeagueActionRunnable implements Runnable {
    public final int action;
    public final LeagueScreen screen;
    public final boolean archive;
    public final String leagueId;

    public LeagueActionRunnable(LeagueScreen screen, boolean archive, String leagueId, int action) { this.action = action; this.screen = screen; this.archive = archive; this.leagueId = leagueId; }

    @Override
    public void run() {
        String endpoint;
        switch (action) {
            case 0:
                LeagueScreen screen = this.screen;
                Activity activity = screen.activity;
                String title = this.archive ? "Encerrar liga?" : "Sair da liga?";
                String message = this.archive ? "Encerrar a participação de todos os clubes nesta liga?" : "Retirar seu clube desta liga?";
                // The confirm instance copies the screen, flag and league id, so the request
                // targets the same league the dialog named.
                Runnable confirmAction = new LeagueActionRunnable(screen, this.archive, this.leagueId, 1);
                UiBuilder.showMessageDialog(activity, title, message, this.archive ? "Encerrar" : "Sair", confirmAction, "Cancelar", null);
                return;
            default:
                if (this.archive) endpoint = "/leagues/archive"; else endpoint = "/leagues/leave";
                // The id is sent as the "leagueID" parameter. On completion, ScreenActionRunnable
                // with action 1 reloads the league list.
                this.screen.submit(endpoint, this.screen.buildParams("leagueID", this.leagueId), new ScreenActionRunnable(this.screen, 1));
                return;
        }
    }
}
