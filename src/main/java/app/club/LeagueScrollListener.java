/*
 * Keeps the lobby's league carousel header in step with horizontal scrolling. Each scroll change
 * maps the offset to a page and stores that club's id as both the selected and the focused lobby
 * club. It then updates the league name label and the page counter.
 */
package app.club;

import android.view.View;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LeagueScrollListener implements View.OnScrollChangeListener {
	public final LobbyView owner;
	public final int pageCount;
	public final int itemWidth;
	public final JSONArray clubs;
	public final TextView nameView;
	public final TextView counterView;

	public LeagueScrollListener(
		LobbyView owner,
		int pageCount,
		int itemWidth,
		JSONArray clubs,
		TextView nameView,
		TextView counterView) {
		this.owner = owner;
		this.pageCount = pageCount;
		this.itemWidth = itemWidth;
		this.clubs = clubs;
		this.nameView = nameView;
		this.counterView = counterView;
	}

	@Override
	public final void onScrollChange(View view, int x, int y, int oldX, int oldY) {
		int limit = pageCount - 1;
		// Page index from the horizontal offset, clamped to the list bounds.
		int index = Math.min(limit, Math.round(x / (float) (itemWidth + owner.dp(18f))));
		// A negative x from overscroll would give a negative index, and the floor of 0 keeps it in
		// range. With pageCount 0 the limit is -1, so the index also becomes 0, optJSONObject
		// returns null and nothing updates.
		int current = Math.max(0, index);
		JSONObject club = clubs.optJSONObject(current);
		if (club != null) {
			owner.selectedClubId = club.optString("id");
			owner.router.activity.lobbyFocusedID = owner.selectedClubId;
			// The name label hides when findSelectedClub finds no club for the id just stored.
			nameView.setVisibility(owner.findSelectedClub() == null ? View.GONE : View.VISIBLE);
			// The counter is one-based, for example "2/5" on the second of five pages.
			counterView.setText(current + 1 + "/" + pageCount);
			// A missing or null leagueName falls back to "Liga". The spoken text also tests
			// leagueID to say whether there is a league to open or one still to create or join.
			nameView.setText((club.isNull("leagueName") ? "Liga" : club.optString("leagueName", "Liga")) + "  ›");
			nameView.setContentDescription((!club.isNull("leagueName")
				? club.optString("leagueName", "Liga")
				: "Liga") + ". " + (club.isNull("leagueID") ? "Criar ou entrar com seu clube" : "Abrir liga e seus menus"));
		}
	}
}
