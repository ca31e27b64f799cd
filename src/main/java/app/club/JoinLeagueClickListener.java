package app.club;

import android.view.View;

import org.json.JSONObject;

public final class JoinLeagueClickListener implements View.OnClickListener {
	public final LeagueScreen owner;
	public final String action;
	public final JSONObject club;
	public final String leagueId;
	public final boolean approve;

	public JoinLeagueClickListener(
		LeagueScreen owner,
		String action,
		JSONObject club,
		String leagueId,
		boolean approve) {
		this.owner = owner;
		this.action = action;
		this.club = club;
		this.leagueId = leagueId;
		this.approve = approve;
	}

	/**
	 * The action text serves as the title prefix, the message verb and the confirm button. Only
	 * the confirm button runs DialogActionRunnable with leagueId, club and approve.
	 */
	@Override
	public final void onClick(View view) {
		LeagueScreen screen = owner;
		String label = action;
		JSONObject club = this.club;
		UiBuilder.showMessageDialog(
			screen.activity,
			label.concat(" clube?"),
			label + " a entrada de " + club.optString("name") + " na liga?",
			label,
			new DialogActionRunnable(screen, leagueId, club, approve),
			"Cancelar",
			null);
	}
}
