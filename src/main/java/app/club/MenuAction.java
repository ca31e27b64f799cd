/*
 * Maps lobby menu codes to actions. Most codes forward a fixed action name to the lobby's router.
 * Code 0 re-lays out the lobby when its height changes, and code 7 opens the league screen for the
 * selected club. Codes 4 and 5 both dispatch join, and any code above 8 dispatches notifications.
 */
package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class MenuAction implements Runnable {
    public final int action;
    public final LobbyView panel;

    public MenuAction(int code, LobbyView target) {
        this.action = code;
        this.panel = target;
    }

    public final void run() {
        switch (this.action) {
            case 0:
                LobbyView lobbyView = this.panel;
                // Rebuilding only when the measured height differs from lastHeight avoids a
                // redundant rebuild each time this runs.
                if (lobbyView.getHeight() != lobbyView.lastHeight) {
                    lobbyView.rebuild();
                    return;
                }
                return;
            case 1:
                this.panel.router.dispatchAction("sound");
                return;
            case 2:
                this.panel.router.dispatchAction("options");
                return;
            case 3:
                this.panel.router.dispatchAction("create");
                return;
            case 4:
                this.panel.router.dispatchAction("join");
                return;
            case 5:
                this.panel.router.dispatchAction("join");
                return;
            case 6:
                this.panel.router.dispatchAction("pending");
                return;
            case 7:
                LobbyView lobby = this.panel;
                // With no selected club this does nothing. Otherwise a new league screen is built
                // from the router's activity and its API client, and it starts loading leagues at
                // once.
                JSONObject club = lobby.findSelectedClub();
                if (club != null) {
                    ActionRouter router = lobby.router;
                    new LeagueScreen(router.activity, router.activity.api, club, new UiTask(10, router)).loadLeagues();
                    return;
                }
                return;
            case 8:
                this.panel.router.dispatchAction("profile");
                return;
            default:
                this.panel.router.dispatchAction("notifications");
        }
    }

}
