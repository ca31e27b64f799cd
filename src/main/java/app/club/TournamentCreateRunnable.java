/*
 * Follow-up and form actions for a TournamentDialog, chosen by the action code. Code 0 clears the
 * selected tournament and reloads the list, code 1 only clears the selection, and any code above 2
 * only reloads. Code 2 builds and shows the create-tournament form. Its inputs go to a
 * DialogClickListener2 with code 4, which reads them when the create button is tapped.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.tournament.TournamentDialog;

public final class TournamentCreateRunnable implements Runnable {
    public final int action;
    public final TournamentDialog tournamentDialog;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                TournamentDialog tournamentDialog = this.tournamentDialog;
                // Clearing selectedId first means the reload runs with no tournament selected.
                tournamentDialog.selectedId = "";
                tournamentDialog.reloadTournaments();
                return;
            case 1:
                this.tournamentDialog.selectedId = "";
                return;
            case 2:
                TournamentDialog host = this.tournamentDialog;
                Activity activity = host.activity;
                LinearLayout contentColumn = UiBuilder.makeVerticalLayout(activity, 18);
                EditText name = host.createInputField("Nome do torneio", "", false);
                // Defaults are 30 energy for entry and 16 players; the name starts empty.
                EditText entryFee = host.createInputField("Inscrição em energia", "30", true);
                EditText maxPlayers = host.createInputField("Máximo de jogadores (2–64)", "16", true);
                UiBuilder.addWithTopMargin(contentColumn, UiBuilder.makeTextView(activity, "Nome do torneio", 13, true), 0);
                UiBuilder.addWithTopMargin(contentColumn, name, 8);
                UiBuilder.addWithTopMargin(contentColumn, UiBuilder.makeTextView(activity, "Energia de inscrição", 13, true), 14);
                UiBuilder.addWithTopMargin(contentColumn, entryFee, 8);
                UiBuilder.addWithTopMargin(contentColumn, UiBuilder.makeTextView(activity, "Máximo de jogadores", 13, true), 14);
                UiBuilder.addWithTopMargin(contentColumn, maxPlayers, 8);
                // Holds one field per prize place.
                EditText[] prizes = new EditText[3];
                for (int i = 0; i < 3; i++) {
                    UiBuilder.addWithTopMargin(contentColumn, UiBuilder.makeTextView(activity, "Prêmio garantido do " + (i + 1) + "º lugar", 13, true), 14);
                    // Defaults fall by 100 per place: i = 0, 1 and 2 give 300, 200 and 100.
                    prizes[i] = host.createInputField("Energia", Integer.toString(300 - (i * 100)), true);
                    UiBuilder.addWithTopMargin(contentColumn, prizes[i], 8);
                }
                UiBuilder.addWithTopMargin(contentColumn, UiBuilder.makeTextView(activity, "A soma dos três prêmios será reservada da energia do clube. As inscrições e o garantido seguem as regras de premiação do servidor.", 14, false), 18);
                View createButton = UiBuilder.makeButton(activity, "Criar torneio", true);
                UiBuilder.addWithTopMargin(contentColumn, createButton, 20);
                // The dialog is created before the listener is attached so the listener can hold
                // it along with the inputs.
                Dialog createDialog = UiBuilder.showContentDialog(activity, "Criar torneio", contentColumn, true);
                // The prizes array keeps place order, with index 0 for first place.
                createButton.setOnClickListener(new DialogClickListener2(host, entryFee, maxPlayers, prizes, name, createDialog, 4));
                return;
            default:
                this.tournamentDialog.reloadTournaments();
                return;
        }
    }

    public TournamentCreateRunnable(TournamentDialog tournamentDialog, int action) {
        this.action = action;
        this.tournamentDialog = tournamentDialog;
    }
}
