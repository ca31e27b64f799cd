package app.club;

import android.view.View;

import org.json.JSONObject;

public final class JoinLeagueClickListener implements View.OnClickListener {
	public final LeagueScreen owner;
	public final String action;
	public final JSONObject member;
	public final String leagueId;
	public final boolean flag;

	public JoinLeagueClickListener(
		LeagueScreen owner,
		String action,
		JSONObject member,
		String leagueId,
		boolean flag) {
		this.owner = owner;
		this.action = action;
		this.member = member;
		this.leagueId = leagueId;
		this.flag = flag;
	}

	/**
	 * The action text serves as the title prefix, the message verb and the confirm button. Only
	 * the confirm button runs DialogActionRunnable with leagueId, member and flag.
	 */
	@Override
	public final void onClick(View view) {
		LeagueScreen screen = owner;
		String label = action;
		JSONObject item = member;
		UiBuilder.showMessageDialog(
			screen.activity,
			label.concat(" clube?"),
			label + " a entrada de " + item.optString("name") + " na liga?",
			label,
			new DialogActionRunnable(screen, leagueId, item, flag),
			"Cancelar",
			null);
	}
}
