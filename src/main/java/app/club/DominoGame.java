/*
 * Runs one round of dominoes for up to four seats: the hands, the stock to buy from, the chain of
 * tiles on the board and a ledger of money transfers. A round begins either by dealing a freshly
 * shuffled set or by rebuilding the state that toJson wrote. Each action (playTile, buyTile, pass)
 * checks the turn through legalMoves or canBuy, changes the shared lists, bumps revision and
 * rewrites lastEvent. Then advanceTurn moves to the next active seat, or finishRound closes the
 * round. Every charge goes through addPayment into transfers, and balances nets that ledger per
 * seat.
 */
package app.club;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DominoGame {
    /**
     * Message for the latest action, rewritten by every action that succeeds.
     */
    public String lastEvent;
    /**
     * "plus" turns buying off and lets any tile open the board; any other value plays with the
     * normal rules.
     */
    public String passMode;
    public static final String[] playerNames = {"Você", "Luna", "Nico", "Bia"};
    /**
     * Seat numbers in turn order; a fresh deal fills it with 0 up to playerCount - 1.
     */
    public final ArrayList activePlayers = new ArrayList();
    /**
     * JSONObject entries holding tile, left, right and player, leftmost first; the first entry's
     * left and the last entry's right are the open ends.
     */
    public final ArrayList board = new ArrayList();
    public boolean blocked;
    public boolean boughtThisTurn;
    public int currentPlayer;
    public Integer firstTileID;
    /**
     * Always four lists indexed by seat, so inactive seats hold an empty hand.
     */
    public final ArrayList hands = new ArrayList();
    public boolean finished;
    public final ArrayList stock = new ArrayList();
    /**
     * Seat that placed the last tile; purchases and passes pay this seat.
     */
    public Integer lastPlayedPlayer;
    /**
     * Only read by pass, as the receiver of a timed-out pass before any tile is on the board.
     */
    public Integer ownerPlayer;
    public final long passValue;
    /**
     * Consecutive passes since the last tile; playTile resets it to 0.
     */
    public int passes;
    public int rakePercent;
    /**
     * Goes up by one on each play, purchase and pass that succeeds.
     */
    public int revision;
    public final int startingSeat;
    /**
     * Ledger entries holding id, payer, receiver, cents and reason; receiver 4 is the house.
     */
    public final ArrayList transfers = new ArrayList();
    public int turnNumber;
    public final ArrayList winners = new ArrayList();

    public DominoGame(int playerCount, long passValue, Integer startSeat) {
        this.rakePercent = 5;
        this.passMode = "normal";
        this.lastEvent = "";
        // A negative stake is clamped to 0.
        this.passValue = Math.max(0, passValue);
        ArrayList tiles = new ArrayList();
        // Builds the 28 distinct tiles, each with low <= high, so low * 7 + high gives every tile
        // its own id.
        for (int low = 0; low <= 6; low++) {
            for (int high = low; high <= 6; high++) {
                tiles.add(new LowHighPair(low, high));
            }
        }
        Collections.shuffle(tiles, new SecureRandom());
        LowHighPair best = null;
        for (int seat = 0; seat < 4; seat++) {
            ArrayList hand = new ArrayList();
            this.hands.add(hand);
            if (seat < playerCount) {
                this.activePlayers.add(seat);
                // Deals six tiles from the end of the shuffled list; with four players 24 are
                // dealt and 4 are left for the stock.
                for (int count = 0; count < 6; count++) {
                    LowHighPair tile = (LowHighPair) tiles.remove(tiles.size() - 1);
                    hand.add(tile);
                    // The highest double, else the highest tile, decides who starts.
                    if (best == null || (tile.isDouble() && !best.isDouble()) || (tile.isDouble() == best.isDouble() && (tile.total() > best.total() || (tile.total() == best.total() && tile.high > best.high)))) {
                        best = tile;
                    }
                }
                hand.sort(Comparator.comparingInt(new CellIndexFunction()));
            }
        }
        this.stock.addAll(tiles);
        // Finds the seat that holds the chosen starting tile. The break only leaves the tile loop,
        // but that tile lies in exactly one hand, so currentPlayer is set once.
        Iterator seatIt = this.activePlayers.iterator();
        while (true) {
            if (seatIt.hasNext()) {
                int seat = (Integer) seatIt.next();
                Iterator tileIt = ((ArrayList) this.hands.get(seat)).iterator();
                while (tileIt.hasNext()) {
                    if (((LowHighPair) tileIt.next()) == best) {
                        this.currentPlayer = seat;
                        break;
                    }
                }
            } else {
                break;
            }
        }
        // A requested start seat wins over the dealt tiles, but only if that seat is playing.
        if (startSeat != null && this.activePlayers.contains(startSeat)) {
            this.currentPlayer = startSeat;
        }
        this.startingSeat = this.currentPlayer;
        this.lastEvent = playerNames[this.currentPlayer] + " começa: pode sair com qualquer gabão.";
    }

    /**
     * Records one charge from seat to pot. Nothing is written for a zero or negative amount or
     * when a seat would pay itself. When hasOutPot is set and pot is not the house, rakePercent is
     * split off to the house. Example: 250 cents at 5 % gives a rake of 1250 / 100 = 12, so 238 go
     * to pot and 12 to seat 4. Each id is the ledger size before its entry is added, which keeps
     * ids sequential.
     */
    public final void addPayment(int seat, int pot, long amount, String reason, boolean hasOutPot) {
        if (amount > 0 && seat != pot) {
            long rake = (!hasOutPot || pot == 4) ? 0 : (this.rakePercent * amount) / 100;
            if (amount > rake) {
                this.transfers.add(ApiClient.jsonOf("id", this.transfers.size(), "payer", seat, "receiver", pot, "cents", amount - rake, "reason", reason));
            }
            if (rake > 0) {
                this.transfers.add(ApiClient.jsonOf("id", this.transfers.size(), "payer", seat, "receiver", 4, "cents", rake, "reason", "rake"));
            }
        }
    }

    public final void advanceTurn() {
        this.turnNumber++;
        // Moves to the next seat in activePlayers order and wraps around. With active [0, 1, 2]
        // and current 2, (2 + 1) % 3 = 0 gives seat 0.
        this.currentPlayer = (Integer) this.activePlayers.get((this.activePlayers.indexOf(Integer.valueOf(this.currentPlayer)) + 1) % this.activePlayers.size());
        this.boughtThisTurn = false;
    }

    /**
     * Moves the last stock tile into the seat's hand and charges passValue to the last player,
     * less rake. It returns false with nothing changed when canBuy refuses.
     */
    public final boolean buyTile(int seat) {
        if (!canBuy(seat)) {
            return false;
        }
        ((ArrayList) this.hands.get(seat)).add((LowHighPair) this.stock.remove(this.stock.size() - 1));
        ((ArrayList) this.hands.get(seat)).sort(Comparator.comparingInt(new CellIndexFunction()));
        this.boughtThisTurn = true;
        Integer lastPlayer = this.lastPlayedPlayer;
        if (lastPlayer != null) {
            addPayment(seat, lastPlayer, this.passValue, "purchase", true);
        }
        this.revision++;
        this.lastEvent = playerNames[seat] + " comprou uma peça.";
        return true;
    }

    /**
     * Buying needs normal mode, an open board, the seat's own turn, no purchase yet this turn, a
     * non-empty stock and no legal move.
     */
    public final boolean canBuy(int seat) {
        return !"plus".equals(this.passMode) && !this.finished && !this.board.isEmpty() && seat == this.currentPlayer && !this.boughtThisTurn && !this.stock.isEmpty() && legalMoves(seat).isEmpty();
    }

    /**
     * Runs at most once, because finished guards it. Each active seat that did not win pays
     * passValue: the rake goes to the house as its own transfer, and the rest goes to the winners
     * with hasOutPot false, so no second rake is taken.
     */
    public final void finishRound(List winnerSeats, boolean blocked) {
        if (!this.finished) {
            this.finished = true;
            this.blocked = blocked;
            this.winners.addAll(winnerSeats);
            Iterator seatIt = this.activePlayers.iterator();
            while (seatIt.hasNext()) {
                Integer seat = (Integer) seatIt.next();
                if (!this.winners.contains(seat)) {
                    long value = this.passValue;
                    long rake = this.rakePercent * value / 100;
                    long payout = value - rake;
                    // The payout is split among the winners, the first ones taking the remainder.
                    for (int index = 0; index < this.winners.size(); index++) {
                        int winner = ((Integer) this.winners.get(index)).intValue();
                        // Example: passValue 100 and rakePercent 5 leave 95 for two winners. 95 /
                        // 2 = 47 with remainder 1, so the first winner gets 48 and the second 47.
                        int remainder = (int) (payout % this.winners.size());
                        addPayment(seat.intValue(), winner, (payout / this.winners.size()) + (index < remainder ? 1 : 0), "finish", false);
                    }
                    addPayment(seat.intValue(), 4, rake, "rake", false);
                }
            }
            StringBuilder sb = new StringBuilder();
            Iterator winnerIt = this.winners.iterator();
            while (winnerIt.hasNext()) {
                int winner = ((Integer) winnerIt.next()).intValue();
                if (sb.length() > 0) {
                    sb.append(" e ");
                }
                sb.append(playerNames[winner]);
            }
            // Winner names are joined with " e ".
            this.lastEvent = blocked ? "Jogo fechado. " + sb + (this.winners.size() == 1 ? " vence." : " empatam.") : sb + " bateu e recebe de cada adversário!";
        }
    }

    /**
     * Writes the whole state, including all four hands, in the form that the JSON constructor
     * reads back.
     */
    public final JSONObject toJson() {
        JSONArray handsJson = new JSONArray();
        Iterator handIt = this.hands.iterator();
        while (handIt.hasNext()) {
            JSONArray handJson = new JSONArray();
            Iterator tileIt = ((ArrayList) handIt.next()).iterator();
            while (tileIt.hasNext()) {
                handJson.put(((LowHighPair) tileIt.next()).toJson());
            }
            handsJson.put(handJson);
        }
        JSONArray stockJson = new JSONArray();
        Iterator stockIt = this.stock.iterator();
        while (stockIt.hasNext()) {
            stockJson.put(((LowHighPair) stockIt.next()).toJson());
        }
        // Null seats and ids are written as JSONObject.NULL; the JSON constructor reads them back
        // as null through isNull.
        Object owner = this.ownerPlayer;
        if (owner == null) {
            owner = JSONObject.NULL;
        }
        Object lastPlayer = this.lastPlayedPlayer;
        if (lastPlayer == null) {
            lastPlayer = JSONObject.NULL;
        }
        Object firstTile = this.firstTileID;
        if (firstTile == null) {
            firstTile = JSONObject.NULL;
        }
        return ApiClient.jsonOf("hands", handsJson, "stock", stockJson, "board", new JSONArray(this.board), "transfers", new JSONArray(this.transfers), "activePlayers", new JSONArray(this.activePlayers), "winners", new JSONArray(this.winners), "currentPlayer", Integer.valueOf(this.currentPlayer), "startingSeat", Integer.valueOf(this.startingSeat), "passes", this.passes, "revision", this.revision, "turnNumber", this.turnNumber, "passValue", Long.valueOf(this.passValue), "rakePercent", Integer.valueOf(this.rakePercent), "ownerPlayer", owner, "lastPlayedPlayer", lastPlayer, "firstTileID", firstTile, "boughtThisTurn", Boolean.valueOf(this.boughtThisTurn), "finished", Boolean.valueOf(this.finished), "blocked", Boolean.valueOf(this.blocked), "passMode", this.passMode, "lastEvent", this.lastEvent);
    }

    /**
     * Reads the open left end. It needs a non-empty board; every caller checks that first.
     */
    public final int leftEnd() {
        return ((JSONObject) this.board.get(0)).optInt("left");
    }

    /**
     * Sums the pips in each active hand and keeps every seat tied for the lowest sum. Example:
     * sums 12, 9 and 9 give the last two seats.
     */
    public final ArrayList lowestScorers() {
        ArrayList scorers = new ArrayList();
        Iterator it = this.activePlayers.iterator();
        int lowest = Integer.MAX_VALUE;
        while (it.hasNext()) {
            Integer seat = (Integer) it.next();
            int sum = 0;
            for (LowHighPair tile : (List<LowHighPair>) this.hands.get(seat.intValue())) {
                sum += tile.total();
            }
            if (sum < lowest) {
                scorers.clear();
                lowest = sum;
            }
            if (sum == lowest) {
                scorers.add(seat);
            }
        }
        return scorers;
    }

    /**
     * Lists tile and side pairs the seat may play. The list is empty when the round is over or
     * when it is not this active seat's turn. A tile that fits both ends appears once for each
     * side.
     */
    public final ArrayList legalMoves(int seat) {
        ArrayList moves = new ArrayList();
        if (!this.finished && seat == this.currentPlayer && this.activePlayers.contains(Integer.valueOf(seat))) {
            Iterator it = ((ArrayList) this.hands.get(seat)).iterator();
            while (it.hasNext()) {
                LowHighPair tile = (LowHighPair) it.next();
                if (this.board.isEmpty()) {
                    // Only doubles may open the board, unless passMode is "plus"; an opening move
                    // is always recorded as "right".
                    if ("plus".equals(this.passMode) || tile.isDouble()) {
                        moves.add(new ResultPair(tile, "right"));
                    }
                } else {
                    int low = tile.low;
                    int high = tile.high;
                    if (low == leftEnd() || high == leftEnd()) {
                        moves.add(new ResultPair(tile, "left"));
                    }
                    if (low == rightEnd() || high == rightEnd()) {
                        moves.add(new ResultPair(tile, "right"));
                    }
                }
            }
        }
        return moves;
    }

    /**
     * Nets the ledger per seat in cents: each payer is debited, and each seat receiver is
     * credited.
     */
    public final long[] balances() {
        long[] totals = new long[4];
        Iterator it = this.transfers.iterator();
        while (it.hasNext()) {
            JSONObject transfer = (JSONObject) it.next();
            int payer = transfer.optInt("payer");
            int receiver = transfer.optInt("receiver");
            long cents = transfer.optLong("cents");
            totals[payer] -= cents;
            // Receiver 4 is the house, which has no seat.
            if (receiver < 4) {
                totals[receiver] += cents;
            }
        }
        return totals;
    }

    /**
     * Passing is refused off-turn and, unless the turn timed out, while a purchase is still
     * possible.
     */
    public final boolean pass(int seat, boolean timedOut) {
        if (this.finished || seat != this.currentPlayer || (!timedOut && canBuy(seat))) {
            return false;
        }
        this.passes++;
        this.revision++;
        Integer receiver = this.lastPlayedPlayer;
        // With no tile played yet, a timeout pays the owner, or the house (4) when there is no
        // owner.
        if (receiver == null && timedOut) {
            Integer owner = this.ownerPlayer;
            receiver = owner != null ? owner : 4;
        }
        this.lastEvent = (timedOut ? "Tempo esgotado. " : "") + playerNames[seat] + " passou.";
        // A seat never pays itself, and an ordinary pass before any tile is played costs nothing.
        if (!(receiver == null || receiver.intValue() == seat)) {
            addPayment(seat, receiver.intValue(), this.passValue, timedOut ? "timeout" : "pass", true);
        }
        // When every active seat has passed in a row, the round closes as blocked and the lowest
        // pip totals win.
        if (this.passes == this.activePlayers.size()) {
            finishRound(lowestScorers(), true);
            return true;
        }
        advanceTurn();
        return true;
    }

    /**
     * tileId is low * 7 + high; for example, tile 2–5 is 19. The move must match both the id and
     * the side among legalMoves, otherwise the call returns false and the state is unchanged.
     */
    public final boolean playTile(int seat, int tileId, String side) {
        ResultPair move;
        Iterator it = legalMoves(seat).iterator();
        while (true) {
            if (!it.hasNext()) {
                move = null;
                break;
            }
            move = (ResultPair) it.next();
            LowHighPair candidate = move.tile;
            if ((candidate.low * 7) + candidate.high == tileId && move.side.equals(side)) {
                break;
            }
        }
        if (move == null) {
            return false;
        }
        LowHighPair tile = move.tile;
        ((ArrayList) this.hands.get(seat)).remove(tile);
        ArrayList board = this.board;
        if (board.isEmpty()) {
            this.firstTileID = Integer.valueOf((tile.low * 7) + tile.high);
            // The opening tile keeps its own orientation: left is low and right is high.
            board.add(ApiClient.jsonOf("tile", tile.toJson(), "left", Integer.valueOf(tile.low), "right", Integer.valueOf(tile.high), "player", Integer.valueOf(seat)));
        } else if ("left".equals(side)) {
            int leftEnd = leftEnd();
            // The new left entry's right side touches the old left end. Example: left end 3 with
            // tile 1–3 gives left 1 and right 3.
            board.add(0, ApiClient.jsonOf("tile", tile.toJson(), "left", Integer.valueOf(tile.low == leftEnd ? tile.high : tile.low), "right", Integer.valueOf(leftEnd), "player", Integer.valueOf(seat)));
        } else {
            int rightEnd = rightEnd();
            // The mirror case: right end 5 with tile 2–5 gives left 5 and right 2.
            board.add(ApiClient.jsonOf("tile", tile.toJson(), "left", Integer.valueOf(rightEnd), "right", Integer.valueOf(tile.low == rightEnd ? tile.high : tile.low), "player", Integer.valueOf(seat)));
        }
        this.lastPlayedPlayer = Integer.valueOf(seat);
        this.passes = 0;
        this.revision++;
        this.lastEvent = playerNames[seat] + " jogou " + tile.low + "–" + tile.high + ".";
        // Emptying a hand wins the round alone, and every opponent pays at finish.
        if (((ArrayList) this.hands.get(seat)).isEmpty()) {
            finishRound(Collections.singletonList(Integer.valueOf(seat)), false);
            return true;
        }
        if (!board.isEmpty()) {
            // The round goes on while any hand or the stock still fits an open end.
            Iterator handIt = this.hands.iterator();
            while (handIt.hasNext()) {
                for (LowHighPair held : (List<LowHighPair>) handIt.next()) {
                    int low = held.low;
                    int high = held.high;
                    if (low == leftEnd() || high == leftEnd() || low == rightEnd() || high == rightEnd()) {
                        advanceTurn();
                        return true;
                    }
                }
            }
            Iterator stockIt = this.stock.iterator();
            while (stockIt.hasNext()) {
                LowHighPair spare = (LowHighPair) stockIt.next();
                int low = spare.low;
                int high = spare.high;
                if (low == leftEnd() || high == leftEnd() || low == rightEnd() || high == rightEnd()) {
                    advanceTurn();
                    return true;
                }
            }
            // When no tile anywhere fits, each other active seat pays passValue to the player who
            // just played, and the round closes as blocked.
            Iterator seatIt = this.activePlayers.iterator();
            while (seatIt.hasNext()) {
                int other = ((Integer) seatIt.next()).intValue();
                if (other != seat) {
                    addPayment(other, seat, this.passValue, "pass", true);
                }
            }
            finishRound(lowestScorers(), true);
            return true;
        }
        advanceTurn();
        return true;
    }

    public final int rightEnd() {
        return ((JSONObject) this.board.get(this.board.size() - 1)).optInt("right");
    }

    /**
     * Entries that are not objects are skipped; a missing low or high reads as 0.
     */
    public static ArrayList parseTiles(JSONArray tilesJson) {
        ArrayList tiles = new ArrayList();
        if (tilesJson != null) {
            for (int index = 0; index < tilesJson.length(); index++) {
                JSONObject tileJson = tilesJson.optJSONObject(index);
                if (tileJson != null) {
                    tiles.add(new LowHighPair(tileJson.optInt("low"), tileJson.optInt("high")));
                }
            }
        }
        return tiles;
    }

    /**
     * Rebuilds a round from toJson output. Missing arrays give empty lists, and there are always
     * four hands.
     */
    public DominoGame(JSONObject state) {
        JSONArray handJson;
        Integer value;
        this.rakePercent = 5;
        this.passMode = "normal";
        this.lastEvent = "";
        JSONArray handsJson = state.optJSONArray("hands");
        int seat = 0;
        while (seat < 4) {
            ArrayList hands = this.hands;
            if (handsJson != null) {
                handJson = handsJson.optJSONArray(seat);
            } else {
                handJson = null;
            }
            hands.add(parseTiles(handJson));
            seat++;
        }
        this.stock.addAll(parseTiles(state.optJSONArray("stock")));
        JSONArray boardJson = state.optJSONArray("board");
        JSONArray transfersJson = state.optJSONArray("transfers");
        JSONArray activeJson = state.optJSONArray("activePlayers");
        JSONArray winnersJson = state.optJSONArray("winners");
        if (boardJson != null) {
            for (int index = 0; index < boardJson.length(); index++) {
                this.board.add(boardJson.optJSONObject(index));
            }
        }
        if (transfersJson != null) {
            for (int index = 0; index < transfersJson.length(); index++) {
                this.transfers.add(transfersJson.optJSONObject(index));
            }
        }
        if (activeJson != null) {
            for (int index = 0; index < activeJson.length(); index++) {
                this.activePlayers.add(Integer.valueOf(activeJson.optInt(index)));
            }
        }
        if (winnersJson != null) {
            for (int index = 0; index < winnersJson.length(); index++) {
                this.winners.add(Integer.valueOf(winnersJson.optInt(index)));
            }
        }
        this.currentPlayer = state.optInt("currentPlayer");
        this.startingSeat = state.optInt("startingSeat");
        this.passes = state.optInt("passes");
        this.revision = state.optInt("revision");
        this.turnNumber = state.optInt("turnNumber");
        this.passValue = state.optLong("passValue");
        // Missing rakePercent and passMode fall back to the same defaults that a fresh deal uses.
        this.rakePercent = state.optInt("rakePercent", 5);
        if (state.isNull("lastPlayedPlayer")) {
            value = null;
        } else {
            value = Integer.valueOf(state.optInt("lastPlayedPlayer"));
        }
        this.lastPlayedPlayer = value;
        if (state.isNull("firstTileID")) {
            value = null;
        } else {
            value = Integer.valueOf(state.optInt("firstTileID"));
        }
        this.firstTileID = value;
        if (state.isNull("ownerPlayer")) {
            value = null;
        } else {
            value = Integer.valueOf(state.optInt("ownerPlayer"));
        }
        this.ownerPlayer = value;
        this.boughtThisTurn = state.optBoolean("boughtThisTurn");
        this.finished = state.optBoolean("finished");
        this.blocked = state.optBoolean("blocked");
        this.passMode = state.optString("passMode", "normal");
        this.lastEvent = state.optString("lastEvent");
    }

}
