/*
 * Start and cancel actions for a tournament, in two steps. Codes 2 and 3 show a confirmation whose
 * confirm button runs a new instance with code 0 or 1, and those codes send the request through
 * fetchOnce. Cancel passes a TournamentCreateRunnable with code 1, which clears the selected
 * tournament id; start passes no follow-up.
 */
package app.club;

import app.tournament.TournamentDialog;

public final class TournamentActionRunnable implements Runnable {
    public final int action;
    public final TournamentDialog tournamentDialog;
    public final String tournamentId;

    public TournamentActionRunnable(TournamentDialog tournamentDialog, String tournamentId, int action) {
        this.action = action;
        this.tournamentDialog = tournamentDialog;
        this.tournamentId = tournamentId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.tournamentDialog.fetchOnce("/tournaments/start", ApiClient.jsonOf("tournamentID", this.tournamentId), null);
                return;
            case 1:
                this.tournamentDialog.fetchOnce("/tournaments/cancel", ApiClient.jsonOf("tournamentID", this.tournamentId), new TournamentCreateRunnable(this.tournamentDialog, 1));
                return;
            case 2:
                TournamentDialog tournamentDialog = this.tournamentDialog;
                UiBuilder.showMessageDialog(tournamentDialog.activity, "Iniciar torneio?", "Encerrar inscrições e distribuir as mesas?", "Iniciar", new TournamentActionRunnable(tournamentDialog, this.tournamentId, 0), "Cancelar", null);
                return;
            // Every code other than 0, 1 and 2 shows the cancel confirmation.
            default:
                TournamentDialog host = this.tournamentDialog;
                UiBuilder.showMessageDialog(host.activity, "Cancelar torneio?", "Encerrar este torneio e devolver as inscrições e o garantido conforme as regras?", "Cancelar torneio", new TournamentActionRunnable(host, this.tournamentId, 1), "Voltar", null);
                return;
        }
    }
}
