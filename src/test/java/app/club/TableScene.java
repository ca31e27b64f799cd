/*
 * Builds club tables for the table tests by calling the server's HTTP endpoints, and reads the
 * room JSON that the shown DominoTableView holds. The setup calls depend on order: club gives the
 * clubID and code, member and fund use them, and table then creates a room in that club. playable
 * is shared by the on-screen turn and the HTTP turn, so both pick a tile from the room JSON in the
 * same way. playRound drives only the viewer's seat, letting the app clock run between moves until
 * the room's phase reads "finished".
 */
package app.club;

import host.Driver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared setup of the table tests: clubs and tables made through the stand-in server's own HTTP
 * endpoints (Driver.call), and what the shown table holds and shows.
 */
final class TableScene {
    private TableScene() {
    }

    /** The owner's new club: {clubID, code}. */
    static JSONObject club(String owner) throws Exception {
        return Driver.call(owner, "/clubs/create", "name", "Clube da Praça");
    }

    /** The account's id. */
    static String id(String token) throws Exception {
        // The id comes from the user object of the /lobby reply for that token, so it is the id
        // the club endpoints take as memberID.
        return Driver.call(token, "/lobby").getJSONObject("user").getString("id");
    }

    /** Adds the account to the club (join request, approval) and sends it energy from the reserve. */
    static void member(String owner, JSONObject club, String token, long cents) throws Exception {
        String clubID = club.getString("clubID");
        Driver.call(token, "/clubs/join", "code", club.getString("code"));
        // The members list is read after the join so that the new request is already listed.
        JSONObject members = Driver.call(owner, "/members?clubID=" + clubID);
        // Approves joinRequests[0] only, so each account should join and be approved before the
        // next one joins, or the wrong request may be approved.
        Driver.call(owner, "/clubs/requests/review", "clubID", clubID, "decision", "approve",
                "joinRequestID", members.getJSONArray("joinRequests").getJSONObject(0).getString("id"));
        fund(owner, club, token, cents);
    }

    /**
     * Moves the given cents from the club's reserve to the account with /clubs/transfer, looking
     * up the account's memberID through id(token); member calls this right after the approval.
     */
    static void fund(String owner, JSONObject club, String token, long cents) throws Exception {
        Driver.call(owner, "/clubs/transfer", "clubID", club.getString("clubID"), "memberID", id(token), "amount", cents,
                "transferFeeAccepted", 5);
    }

    /** A club table of the owner: stake 1 energia, buy-in 10 to 200 energia; returns its code. */
    static String table(String owner, JSONObject club, String passMode, boolean protectedTable) throws Exception {
        // Amounts are in cents: a stake of 100 is the 1 energia the doc comment states. The
        // reply's code is what /room?code= and the HTTP turn take later.
        return Driver.call(owner, "/rooms/create", "clubID", club.getString("clubID"), "name", "Mesa da Praça", "rakePercent", 5,
                "proximityRestricted", protectedTable, "autoRenew", false, "roomRentalAccepted", 1, "stake", 100,
                "passMode", passMode).getString("code");
    }

    /** The shown table view, or null. */
    static DominoTableView table(Driver app) {
        return app.view(DominoTableView.class);
    }

    /** The room state the shown table holds. */
    static JSONObject room(Driver app) {
        // Reads the state field of the table view that the driver finds on the activity's screen.
        return table(app).state;
    }

    static JSONArray board(Driver app) {
        JSONObject game = room(app).optJSONObject("game");
        // Before a game exists, this gives an empty array rather than null.
        return game == null ? new JSONArray() : game.optJSONArray("board");
    }

    /** A tile of the viewer's hand that fits the board (an opening needs a double unless Passe+), or null. */
    static JSONObject playable(JSONObject room) {
        JSONObject game = room.optJSONObject("game");
        // Only the hand at the viewer's own seat index (mySeat) is searched.
        JSONArray hand = game.optJSONArray("hands").optJSONArray(room.optInt("mySeat"));
        JSONArray board = game.optJSONArray("board");
        // A missing hand keeps the loop from running, so the method returns null.
        for (int i = 0; hand != null && i < hand.length(); i++) {
            int low = hand.optJSONObject(i).optInt("low"), high = hand.optJSONObject(i).optInt("high");
            // With an empty board, a tile qualifies only if it is a double, or any tile in "plus"
            // mode. Otherwise it must match the left value of the first board tile or the right
            // value of the last. For example, tile 2-5 against ends 5 and 0 fits on the left.
            if (board.length() == 0 ? low == high || "plus".equals(room.optString("passMode"))
                    : fits(low, high, board.optJSONObject(0).optInt("left"))
                    || fits(low, high, board.optJSONObject(board.length() - 1).optInt("right"))) return hand.optJSONObject(i);
        }
        return null;
    }

    private static boolean fits(int low, int high, int end) {
        // A tile fits when either face equals the open end; for example, 3-6 fits an end of 6 or
        // of 3.
        return low == end || high == end;
    }

    /**
     * Takes the viewer's turn as a player does, when it is the viewer's turn: taps a tile that fits
     * (and, when asked, the end given), else buys, else passes. Returns "play", "buy", "pass" or null.
     */
    static String turn(Driver app, String end) {
        JSONObject room = room(app);
        // When it is not the viewer's turn, nothing is tapped and null tells the caller no move
        // was made.
        if (!room.optBoolean("canPlay")) return null;
        JSONObject tile = playable(room);
        if (tile != null) {
            // The tile button is found by its label, for example "Peça 2 por 5".
            app.tap("Peça " + tile.optInt("low") + " por " + tile.optInt("high"));
            // The end choice only appears when the app asks for one, such as when the tile fits
            // both ends. The arrow chosen follows the end argument, and any value other than
            // "left" picks the right arrow.
            if (app.shows("Ponta ")) app.tap("left".equals(end) ? "← Ponta" : " →");
            return "play";
        }
        // In "plus" mode the player never buys, and a disabled buy button also falls through to
        // passing.
        if (!"plus".equals(room.optString("passMode")) && app.find("Comprar pedra").isEnabled()) {
            app.tap("Comprar pedra");
            return "buy";
        }
        app.tap("Passar a vez");
        return "pass";
    }

    /** Takes the turn of another account through HTTP, when it is its turn: a fitting tile, else buy, else pass. */
    static void turn(String token, String code) throws Exception {
        // Reads the room as that account, so canPlay and mySeat refer to that account's seat.
        JSONObject room = Driver.call(token, "/room?code=" + code);
        if (!room.optBoolean("canPlay")) return;
        JSONObject game = room.getJSONObject("game"), tile = playable(room);
        JSONArray board = game.getJSONArray("board");
        // roundID and revision go with every move, and the same key/value array serves as the body
        // for play, buy and pass.
        Object[] base = {"code", code, "roundID", game.getString("roundID"), "revision", game.getInt("revision")};
        // The order is a fitting tile first, then a buy (not in "plus" mode, with stock left and
        // no buy yet this turn), else a pass.
        if (tile != null) {
            int low = tile.getInt("low"), high = tile.getInt("high");
            // The left end is used only when the board is not empty and the tile fits it; an
            // opening tile or one that fits only the right end goes right.
            boolean left = board.length() > 0 && fits(low, high, board.getJSONObject(0).getInt("left"));
            // tileID is low * 7 + high, so tile 2-5 is sent as 19.
            JSONObject body = ApiClient.jsonOf(base).put("tileID", low * 7 + high).put("end", left ? "left" : "right");
            Driver.call(token, "/rooms/play", body);
        } else if (!"plus".equals(room.optString("passMode")) && game.optInt("stockCount") > 0 && !game.optBoolean("boughtThisTurn"))
            Driver.call(token, "/rooms/buy", base);
        else Driver.call(token, "/rooms/pass", base);
    }

    /** Plays the viewer's turns (the others play themselves) until the hand is over. */
    static void playRound(Driver app) {
        // At most 200 moves are attempted, so a round that never finishes ends the loop instead of
        // hanging.
        for (int step = 0; step < 200 && !"finished".equals(room(app).optString("phase")); step++) {
            turn(app, "left");
            // The 1300 ms of app clock lets the room update and the other seats move before the
            // next check.
            app.wait(1300);
        }
    }
}
