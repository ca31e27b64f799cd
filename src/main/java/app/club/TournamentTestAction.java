/*
 * Runs one of three actions for a tournament dialog, chosen by action: 0 selects and shows the
 * given tournament summary, 1 closes the dialog and hands the summary's room code to the host's
 * listener, and any other value opens a form for adding test bots. The form asks for a bot count,
 * defaulting to 2, and a starting energy per bot, prefilled from the summary's entry.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.function.Consumer;

import org.json.JSONObject;

import app.tournament.TournamentDialog;

public final class TournamentTestAction implements Runnable {
	public final int action;
	public final TournamentDialog host;
    public final JSONObject summary;

    public TournamentTestAction(TournamentDialog host, JSONObject summary, int action) {
		this.action = action;
		this.host = host;
        this.summary = summary;
    }

    @Override
    public void run() {
		switch (this.action) {
			
			case 0: {
		TournamentDialog host = this.host;
		// `selectedId` is set before `showTournament` so it is already in place while the
		// tournament is shown.
		host.selectedId = summary.optString("id");
		host.showTournament(summary);
		return;
			}
		
			case 1: {
		TournamentDialog host = this.host;
		Dialog dialog = host.dialog;
		// Closed before the listener runs, and only when a dialog exists.
		if (dialog != null) {
			dialog.dismiss();
		}
		((Consumer<String>) host.listener).accept(summary.optString("roomCode"));
		return;
			}
				
			default: {
		TournamentDialog host = this.host;
		Activity activity = host.activity;
		LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18);
		EditText count = host.createInputField("Quantidade (1–20)", "2", true);
		EditText energy = host.createInputField("Energia inicial por bot", UiBuilder.formatAmount(summary.optLong("entry")), true);
		UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Quantidade de bots para teste", 14, true), 0);
		UiBuilder.addWithTopMargin(content, count, 10);
		UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Energia inicial por bot", 14, true), 18);
		UiBuilder.addWithTopMargin(content, energy, 10);
		View submit = UiBuilder.makeButton(activity, "Adicionar bots de teste", true);
		UiBuilder.addWithTopMargin(content, submit, 20);
		Dialog testDialog = UiBuilder.showContentDialog(activity, "Teste do torneio", content, true);
		// Wired after the form is shown so the submit listener can hold testDialog together with
		// both fields and the summary; kind 3 picks its action.
		submit.setOnClickListener(new DialogClickListener(host, count, energy, summary, testDialog, 3));
		return;
			}
			}
	}
}
