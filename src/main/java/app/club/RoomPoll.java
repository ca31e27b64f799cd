/*
 * Action 0 is a club-screen poll that reposts itself every three seconds. Any other code decides
 * how a table view is exited.
 */
package app.club;

import android.app.Activity;

import app.dispatch.RoundProofVerifier;

public final class RoomPoll implements Runnable {
    public final int action;
    public final int index;
    public final Object target;

    public RoomPoll(Object room, int requestId, int code) {
        this.action = code;
        this.target = room;
        this.index = requestId;
    }

    public final void run() {
        switch (this.action) {
            case 0:
                ClubScreen screen = (ClubScreen) this.target;
            ApiClient api = screen.api;
            Activity activity = screen.activity;
            // The chain stops once the screen is closed, its generation no longer equals the one
            // this poll was created with, or the activity is destroyed. A newer poll chain thereby
            // replaces older ones.
            if (!screen.closed && this.index == screen.generation && !activity.isDestroyed()) {
                // Fetches are skipped when the window lacks focus or screen.pending is set, but
                // the next tick is still posted.
                if (activity.hasWindowFocus() && !screen.pending) {
                    // The current club and rooms are combined into a signature that is handed to
                    // the lobby callback.
                    String signature = screen.club.toString() + screen.clubsData.optJSONArray("rooms");
                    api.fetch("/lobby", new RoundProofVerifier(screen, this.index, signature, 3));
                    // Tournaments are refreshed only on tab 0, tagged with the generation read at
                    // this moment.
                    if (screen.tab == 0) {
                        int generation = screen.generation;
                        api.fetch("/tournaments?clubID=" + screen.clubId, new ClubDataCallback(screen, generation, 0));
                    }
                }
                screen.handler.postDelayed(new RoomPoll(this.target, this.index, 0), 3000);
            }
                return;
            default:
                DominoTableView board = (DominoTableView) this.target;
                ClubNavigator navigator = board.listener;
                // A non-negative index or a non-null queuePosition means leave. For example, index
                // -1 with a null queuePosition returns to the world instead.
                if (this.index >= 0 || !board.state.isNull("queuePosition")) {
                    navigator.leave();
                } else {
                    navigator.returnToWorld();
                }
                return;
        }
    }

}
