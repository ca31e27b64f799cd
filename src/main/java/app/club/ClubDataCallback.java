/*
 * Handles replies for a ClubScreen, with kind choosing which reply it is: 0 the tournaments list,
 * 1 club details, 2 the clubs list, and any other kind the players list. Every branch returns
 * early once the screen is closed or the requestId no longer matches the screen's counter, so a
 * late reply to an older request is ignored. Kind 1 stores the details and chains a players fetch
 * handled here as kind 3. That step copies player profile fields onto the stored members before
 * the club is rendered.
 */
package app.club;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClubDataCallback implements EventListener {
    public final int kind;
    public final ClubScreen screen;
    public final int requestId;

    public ClubDataCallback(ClubScreen screen, int requestId, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.requestId = requestId;
    }

    @Override
    public void onEvent(String error, JSONObject data) {
        switch (kind) {
            case 0:
        // Tournaments are checked against screen.generation rather than requestSeq, and an error
        // leaves the old list in place without a message.
        if (screen.closed || requestId != screen.generation || error != null) return;
        JSONArray tournaments = data.optJSONArray("tournaments");
        // Comparing string forms skips a re-render when the list is unchanged; two nulls also
        // match, both giving "null".
        if (String.valueOf(tournaments).equals(String.valueOf(screen.tournaments))) return;
        screen.tournaments = tournaments;
        if (screen.tab == 0) screen.renderClub();
        break;

            case 1:
        if (screen.closed || requestId != screen.requestSeq) return;
        if (error != null) {
            screen.showMessage(error);
            return;
        }
        screen.clubDetails = data;
        // The players fetch reuses this requestId, so it is dropped too if a newer request starts
        // in the meantime.
        screen.api.fetch("/players?clubID=" + screen.clubId, new ClubDataCallback(screen, requestId, 3));
        break;

            case 2:
        if (screen.closed || requestId != screen.requestSeq) return;
        if (error != null) {
            screen.showMessage(error);
            return;
        }
        screen.clubsData = data;
        screen.findClub();
        // When findClub finds no club in the list, the navigator is closed instead of rendering.
        if (screen.club == null) {
            screen.navigator.close();
        } else if (screen.tab == 1 || screen.tab == 2 || screen.tab == 3) {
            screen.loadMembers();
        } else {
            screen.renderClub();
        }
        break;

            default:
        // A failed players request still renders, only without the merged profile fields.
        if (screen.closed || requestId != screen.requestSeq) return;
        if (error == null) {
            JSONArray players = data.optJSONArray("players");
            JSONArray members = screen.clubDetails.optJSONArray("members");
            // Copy profile fields of matching players onto the club members.
            if (players != null && members != null) {
                for (int i = 0; i < members.length(); i++) {
                    JSONObject member = members.optJSONObject(i);
                    if (member == null) continue;
                    for (int j = 0; j < players.length(); j++) {
                        JSONObject player = players.optJSONObject(j);
                        // Members match players by id string, and only the first matching player
                        // is used because of the break below.
                        if (player == null || !player.optString("id").equals(member.optString("id"))) continue;
                        String[] fields = new String[]{"avatar", "photoURL", "verified", "isOwner"};
                        for (String field : fields) {
                            if (!player.has(field)) continue;
                            // A failing put skips that one field and keeps the others.
                            try { member.put(field, player.get(field)); } catch (Exception ignored) {}
                        }
                        break;
                    }
                }
            }
        }
        screen.renderClub();
        break;
        }
    }
}
