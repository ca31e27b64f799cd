/*
 * Sends one tournament request. Which request is fixed by the constructor used, since the two
 * constructors differ only in argument order.
 */
package app.club;

import app.tournament.TournamentDialog;

/**
 * Entra ou sai de um torneio, ou alterna o seu lembrete.
 */
public final class TournamentActionTask implements Runnable {
    public final int kind;
    public final TournamentDialog tournamentDialog;
    public final String tournamentId;
    public final boolean active;

    /**
     * Passing the String before the boolean makes kind 1, the reminder toggle.
     */
    public TournamentActionTask(TournamentDialog tournamentDialog, String tournamentId, boolean active) {
        this.kind = 1;
        this.tournamentDialog = tournamentDialog;
        this.tournamentId = tournamentId;
        this.active = active;
    }

    @Override public void run() {
        switch (kind) {
            case 0 -> {
                // active true sends leave; false sends join, with the dialog's club as the funding
                // club.
                String endpoint = active ? "/tournaments/leave" : "/tournaments/join";
                tournamentDialog.fetchOnce(endpoint, ApiClient.jsonOf("tournamentID", tournamentId,
                        "fundingClubID", tournamentDialog.club.optString("id")), null);
            }
            // Sends the opposite of active, so an active reminder is turned off.
            default -> tournamentDialog.fetchOnce("/tournaments/reminder", ApiClient.jsonOf("tournamentID", tournamentId,
                    "enabled", !active), null);
        }
    }

    /**
     * Passing the boolean before the String makes kind 0, join or leave.
     */
    public TournamentActionTask(TournamentDialog tournamentDialog, boolean active, String tournamentId) {
        this.kind = 0;
        this.tournamentDialog = tournamentDialog;
        this.active = active;
        this.tournamentId = tournamentId;
    }
}
