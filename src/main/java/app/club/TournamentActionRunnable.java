package app.club;

import android.app.Activity;

import app.tournament.TournamentDialog;

/**
 * Actions 2 and 3 ask the user to confirm. On confirm they post action 0 (start) or 1 (cancel) for
 * the same tournament.
 */
public final class TournamentActionRunnable implements Runnable {
    public final int action;
    public final TournamentDialog tournamentDialog;
    public final String tournamentId;

    public TournamentActionRunnable(TournamentDialog tournamentDialog, String str, int i) {
        this.action = i;
        this.tournamentDialog = tournamentDialog;
        this.tournamentId = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                TournamentDialog tournamentDialog = this.tournamentDialog;
                tournamentDialog.getClass();
                // Starting has no completion step, so the active tournament ID is kept.
                tournamentDialog.fetchOnce("/tournaments/start", ApiClient.jsonOf("tournamentID", this.tournamentId), null);
                return;
            case 1:
                TournamentDialog tournamentDialog2 = this.tournamentDialog;
                // After a cancel, TournamentCreateRunnable action 1 clears the active tournament
                // ID.
                tournamentDialog2.fetchOnce("/tournaments/cancel", ApiClient.jsonOf("tournamentID", this.tournamentId), new TournamentCreateRunnable(tournamentDialog2, 1));
                return;
            case 2:
                TournamentDialog tournamentDialog3 = this.tournamentDialog;
                UiBuilder.showMessageDialog((Activity) tournamentDialog3.activity, "Iniciar torneio?", "Encerrar inscrições e distribuir as mesas?", "Iniciar", new TournamentActionRunnable(tournamentDialog3, this.tournamentId, 0), "Cancelar", null);
                return;
            default:
                TournamentDialog tournamentDialog4 = this.tournamentDialog;
                UiBuilder.showMessageDialog((Activity) tournamentDialog4.activity, "Cancelar torneio?", "Encerrar este torneio e devolver as inscrições e o garantido conforme as regras?", "Cancelar torneio", new TournamentActionRunnable(tournamentDialog4, this.tournamentId, 1), "Voltar", null);
                return;
        }
    }
}
