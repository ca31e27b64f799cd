/*
 * Runnable for a lobby club row. Kind 0 opens the club: it sends a join request when the lobby's
 * club directory lists that club as one the user is not a member of, and otherwise shows the club
 * detail screen. Any other kind asks to restore the club and passes the confirmation to ActionTask
 * code 19.
 */
package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dispatch.ActionTask;

/**
 * Lobby club action chosen by kind. Both kinds reach the activity through the lobby view's
 * router.
 */
public final class ClubActionRunnable implements Runnable {
    // 0: open club, other: ask to restore club
    public final int kind;
    public final LobbyView lobbyView;
    public final JSONObject club;

    public ClubActionRunnable(LobbyView lobbyView, JSONObject club, int kind) {
        this.kind = kind;
        this.lobbyView = lobbyView;
        this.club = club;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                ActionRouter actionRouter = this.lobbyView.router;
                String clubId = this.club.optString("id");
                MainActivity mainActivity = actionRouter.activity;
                // If there is no clubDirectory array, the search is skipped and control falls
                // through to the detail screen.
                JSONArray directory = mainActivity.lobby.optJSONArray("clubDirectory");
                if (directory != null) {
                    for (int i = 0; i < directory.length(); i++) {
                        JSONObject entry = directory.optJSONObject(i);
                        // Null entries, entries with another id and entries already marked
                        // isMember are passed over. The first matching non-member entry returns
                        // straight after the request, so the detail screen is not shown.
                        if (entry != null && clubId.equals(entry.optString("id")) && !entry.optBoolean("isMember")) {
                            mainActivity.requestPublicClub(entry);
                            return;
                        }
                    }
                }
                // Reached when there is no directory or no non-member entry carries this id.
                mainActivity.showClubDetail(clubId);
                return;
            }
            default: {
                ActionRouter actionRouter = this.lobbyView.router;
                MainActivity mainActivity = actionRouter.activity;
                JSONObject club = this.club;
                // The restore runs only if Restaurar is picked. ActionTask with code 19 receives
                // the router and the club object.
                UiBuilder.showMessageDialog(mainActivity, "Restaurar clube?", "Reativar " + club.optString("name") + " mantendo seu histórico?", "Restaurar", new ActionTask(actionRouter, 19, club), "Cancelar", null);
                return;
            }
        }
    }
}
