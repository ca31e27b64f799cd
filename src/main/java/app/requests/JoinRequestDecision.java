/*
 * Runs once an approve or reject choice on a join request is confirmed, and posts that decision
 * for the request to the club's review endpoint.
 */
package app.requests;

import org.json.JSONObject;

import app.club.ClubScreen;

/**
 * Confirmed answer to a club join request: approve when the flag is set, reject otherwise. The
 * lobby reload after postAction brings the members tab and its requests up to date.
 */
public final class JoinRequestDecision implements Runnable {
    public final ClubScreen screen;
    public final JSONObject request;
    public final boolean approve;

    public JoinRequestDecision(ClubScreen screen, JSONObject request, boolean approve) {
        this.screen = screen;
        this.request = request;
        this.approve = approve;
    }

    @Override
    public final void run() {
        ClubScreen screen = this.screen;
        // optString gives an empty id when the request has none, and the decision is sent as the
        // word approve or reject.
        screen.postAction("/clubs/requests/review", screen.clubBody("joinRequestID", this.request.optString("id"), "decision", this.approve ? "approve" : "reject"), null);
    }
}
