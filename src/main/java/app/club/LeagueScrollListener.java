package app.club;

import android.view.View;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the selected club, the league name and the "n/total" counter in step with a horizontally
 * paged league list.
 */
public final class LeagueScrollListener implements View.OnScrollChangeListener {
	public final LobbyView owner;
	public final int pageCount;
	public final int itemWidth;
	public final JSONArray leagues;
	public final TextView nameView;
	public final TextView counterView;

	public LeagueScrollListener(
		LobbyView owner,
		int pageCount,
		int itemWidth,
		JSONArray leagues,
		TextView nameView,
		TextView counterView) {
		this.owner = owner;
		this.pageCount = pageCount;
		this.itemWidth = itemWidth;
		this.leagues = leagues;
		this.nameView = nameView;
		this.counterView = counterView;
	}

	@Override
	public final void onScrollChange(View view, int x, int y, int oldX, int oldY) {
		int limit = pageCount - 1;
		// Page index from the horizontal offset, clamped to the list bounds.
		int index = Math.min(limit, Math.round(x / (float) (itemWidth + owner.dp(18f))));
		// With pageCount 0 the index becomes 0. optJSONObject then finds nothing and the views
		// stay unchanged.
		int current = Math.max(0, index);
		JSONObject league = leagues.optJSONObject(current);
		// Runs on every scroll event, so the activity is notified even when the page has not
		// changed.
		if (league != null) {
			owner.selectedClubId = league.optString("id");
			owner.listener.activity.lobbyFocusedID = owner.selectedClubId;
			// 8 and 0 are View.GONE and View.VISIBLE.
			nameView.setVisibility(owner.findSelectedClub() == null ? 8 : 0);
			counterView.setText(current + 1 + "/" + pageCount);
			// A missing or null leagueName shows as "Liga".
			nameView.setText((league.isNull("leagueName") ? "Liga" : league.optString("leagueName", "Liga")) + "  ›");
			nameView.setContentDescription((!league.isNull("leagueName")
				? league.optString("leagueName", "Liga")
				: "Liga") + ". " + (league.isNull("leagueID") ? "Criar ou entrar com seu clube" : "Abrir liga e seus menus"));
		}
	}
}
