/*
 * Tests the offline game rules by building DominoGame rounds from JSON, so that hands, board,
 * stock, pass value and last player are fixed, and then checking legal moves, plays, buying,
 * passing and balances. round lays out four seats and marks only the seats given a hand as active,
 * with seat 0 to play. moves renders legalMoves as "low-high side" strings for comparison. Payment
 * checks use balances, whose values show a 5% rake taken from each payment before it reaches the
 * receiving seat.
 */
package app.club;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The rules offline practice plays by: DominoGame on its own, with rounds set up through its JSON
 * constructor so that hands, board and stock are known.
 */
public final class DominoGameTest {

    // --- Setting up a round -------------------------------------------------------------------

    /** Tiles written as pip pairs: tiles(3, 6, 5, 5) is [3-6, 5-5]. */
    static JSONArray tiles(int... pips) {
        // Pips come in pairs, so the argument count must be even; each pair is wrapped in a
        // LowHighPair and serialized.
        JSONArray list = new JSONArray();
        for (int i = 0; i < pips.length; i += 2) list.put(new LowHighPair(pips[i], pips[i + 1]).toJson());
        return list;
    }

    /** A board of one tile laid as left-right, played by seat 1. */
    static JSONArray board(int left, int right) {
        // The end values are stored next to the tile, so the ends are 3 and 5 for board(3, 5).
        return new JSONArray().put(ApiClient.jsonOf("tile", new LowHighPair(left, right).toJson(),
                "left", left, "right", right, "player", 1));
    }

    /** A round where every seat given a hand is active and seat 0 is to play. */
    private static DominoGame round(long passValue, Integer lastPlayed, JSONArray board, JSONArray stock,
            JSONArray... hands) {
        // Seats without a given hand get an empty one, because the constructor reads four hands.
        JSONArray all = new JSONArray();
        JSONArray active = new JSONArray();
        for (int seat = 0; seat < 4; seat++) {
            all.put(seat < hands.length ? hands[seat] : new JSONArray());
            if (seat < hands.length) active.put(seat);
        }
        // lastPlayedPlayer must be JSONObject.NULL rather than Java null to appear as an explicit
        // null in the JSON; it names the seat that receives pass payments.
        return new DominoGame(ApiClient.jsonOf("hands", all, "stock", stock, "board", board,
                "activePlayers", active, "currentPlayer", 0, "passValue", passValue,
                "lastPlayedPlayer", lastPlayed == null ? JSONObject.NULL : lastPlayed));
    }

    private static List<String> moves(DominoGame game, int seat) {
        List<String> found = new ArrayList<>();
        // legalMoves returns untyped objects, each a ResultPair holding the tile and the end it
        // fits.
        for (Object move : game.legalMoves(seat)) {
            ResultPair pair = (ResultPair) move;
            found.add(pair.tile.low + "-" + pair.tile.high + " " + pair.side);
        }
        return found;
    }

    private static int id(int low, int high) {
        // Tile id as playTile expects it: id(3, 6) is 3 * 7 + 6 = 27.
        return low * 7 + high;
    }

    // --- Deal ---------------------------------------------------------------------------------

    @Test
    public void dealGivesSixTilesEachAndTheRestToTheStock() {
        // With three players, seats 0 to 2 each get 6 tiles, seat 3 gets none, and 28 - 18 = 10
        // tiles are left in the stock.
        DominoGame game = new DominoGame(3, 200, null);
        for (int seat = 0; seat < 3; seat++) assertEquals(6, ((List) game.hands.get(seat)).size());
        assertEquals(0, ((List) game.hands.get(3)).size());
        assertEquals(28 - 18, game.stock.size());
        assertEquals(Arrays.asList(0, 1, 2), game.activePlayers);
    }

    @Test
    public void openingPlayMustBeADoubleOnTheRight() {
        // With an empty board the hand 1-2, 4-4, 0-6 has only one opening: the double 4-4, on the
        // right.
        DominoGame game = round(0, null, new JSONArray(), tiles(),
                tiles(1, 2, 4, 4, 0, 6), tiles(3, 3));
        assertEquals(Arrays.asList("4-4 right"), moves(game, 0));
    }

    // --- Legal plays on each end --------------------------------------------------------------

    @Test
    public void eachTileIsPlayableOnTheEndsItMatches() {
        // With ends 3 and 5: 3-6 fits left, 2-5 fits right, 3-5 fits both, and 1-2 fits neither.
        DominoGame game = round(0, null, board(3, 5), tiles(6, 6),
                tiles(3, 6, 2, 5, 3, 5, 1, 2), tiles(0, 0));
        assertEquals(Arrays.asList("3-6 left", "2-5 right", "3-5 left", "3-5 right"), moves(game, 0));
    }

    @Test
    public void onlyTheCurrentPlayerHasMoves() {
        DominoGame game = round(0, null, board(3, 5), tiles(6, 6), tiles(1, 2), tiles(3, 3));
        assertTrue(moves(game, 1).isEmpty());
        // Seat 1 holds 3-3, which fits the left end, but it is refused because seat 0 is to play.
        assertFalse(game.playTile(1, id(3, 3), "left"));
    }

    @Test
    public void playOnTheLeftTurnsTheTileToFaceTheLeftEnd() {
        DominoGame game = round(0, null, board(3, 5), tiles(6, 6), tiles(3, 6, 1, 2), tiles(0, 0));
        // 3-6 meets the left end 3 with its 3, so its 6 becomes the new left end; the turn passes
        // to seat 1, and seat 0 becomes the last player.
        assertTrue(game.playTile(0, id(3, 6), "left"));
        assertEquals(6, game.leftEnd());
        assertEquals(5, game.rightEnd());
        assertEquals(1, game.currentPlayer);
        assertEquals(Integer.valueOf(0), game.lastPlayedPlayer);
    }

    @Test
    public void playOnTheRightTurnsTheTileToFaceTheRightEnd() {
        DominoGame game = round(0, null, board(3, 5), tiles(2, 6), tiles(2, 5, 1, 1), tiles(0, 0));
        // 2-5 meets the right end 5 with its 5, leaving 2 as the new right end.
        assertTrue(game.playTile(0, id(2, 5), "right"));
        assertEquals(3, game.leftEnd());
        assertEquals(2, game.rightEnd());
    }

    @Test
    public void playOnAnEndTheTileDoesNotFitIsRefused() {
        DominoGame game = round(0, null, board(3, 5), tiles(6, 6), tiles(2, 5, 1, 1), tiles(0, 0));
        // A refused play must leave no trace: the hand keeps both tiles and revision is unchanged.
        int revision = game.revision;
        assertFalse(game.playTile(0, id(2, 5), "left"));
        assertEquals(2, ((List) game.hands.get(0)).size());
        assertEquals(revision, game.revision);
    }

    // --- Buying when stuck --------------------------------------------------------------------

    @Test
    public void seatWithNoPlayBuysTheLastStockTileAndPaysTheLastPlayer() {
        // Seat 0 holds only 1-2, which fits neither end, and two tiles remain in the stock, so it
        // may buy once.
        DominoGame game = round(200, 1, board(3, 5), tiles(6, 6, 0, 4), tiles(1, 2), tiles(0, 0));
        assertTrue(game.canBuy(0));
        assertTrue(game.buyTile(0));
        assertEquals(2, ((List) game.hands.get(0)).size());
        assertEquals(1, game.stock.size());
        assertTrue(game.boughtThisTurn);
        // Still this seat's turn, and once a turn only.
        assertEquals(0, game.currentPlayer);
        assertFalse(game.canBuy(0));
        // The pass value less 5 % of rake goes to the last player.
        assertArrayEquals(new long[] {-200, 190, 0, 0}, game.balances());
    }

    @Test
    public void seatWithAPlayCannotBuy() {
        // 1-3 fits the left end 3, so buying is not allowed.
        DominoGame game = round(0, 1, board(3, 5), tiles(6, 6), tiles(1, 3), tiles(0, 0));
        assertFalse(game.canBuy(0));
        assertFalse(game.buyTile(0));
    }

    // --- Passing ------------------------------------------------------------------------------

    @Test
    public void seatThatCanStillBuyCannotPass() {
        DominoGame game = round(0, 1, board(3, 5), tiles(6, 6), tiles(1, 2), tiles(0, 0));
        // Stock remains, so a voluntary pass is refused and the turn stays with seat 0.
        assertFalse(game.pass(0, false));
        assertEquals(0, game.currentPlayer);
    }

    @Test
    public void seatWithNoPlayAndNoStockPassesAndPaysTheLastPlayer() {
        // With no stock and no fitting tile, seat 0 passes, pays 200 to the last player (seat 1
        // receives 190), and play continues.
        DominoGame game = round(200, 1, board(3, 5), tiles(), tiles(1, 2), tiles(3, 4, 0, 0));
        assertTrue(game.pass(0, false));
        assertEquals(1, game.currentPlayer);
        assertFalse(game.finished);
        assertArrayEquals(new long[] {-200, 190, 0, 0}, game.balances());
    }

    @Test
    public void timeoutPassesEvenWhenTheSeatCouldBuy() {
        DominoGame game = round(0, 1, board(3, 5), tiles(6, 6), tiles(1, 2), tiles(0, 0));
        // The second argument marks a timeout, which passes the turn even though the stock still
        // has a tile to buy.
        assertTrue(game.pass(0, true));
        assertEquals(1, game.currentPlayer);
    }

    // --- A blocked game's winner --------------------------------------------------------------

    @Test
    public void allSeatsPassingBlocksTheGameAndEqualLowestHandsSplitTheWinAfterOneRake() {
        // No stock remains and nobody can play on 3 and 5, so three passes block the game. Seats 0
        // and 1 hold 0-4 and 2-2, which total 4 each, and seat 2 holds 6-6, which totals 12.
        DominoGame game = round(100, null, board(3, 5), tiles(), tiles(0, 4), tiles(2, 2), tiles(6, 6));
        assertTrue(game.pass(0, false));
        assertTrue(game.pass(1, false));
        assertTrue(game.pass(2, false));
        assertTrue(game.finished);
        assertTrue(game.blocked);
        assertEquals(Arrays.asList(0, 1), game.winners);
        // Seat 2 pays 100: 5 to the house, 95 split 48 and 47.
        assertArrayEquals(new long[] {48, 47, -100, 0}, game.balances());
    }

    @Test
    public void playThatLeavesNoTileFittingBlocksTheGameAndEveryOtherSeatPaysTheClosingSeatFirst() {
        // After 5-6 on the right the ends are 3 and 6, which nothing left can match.
        DominoGame game = round(100, null, board(3, 5), tiles(1, 1), tiles(5, 6, 0, 0), tiles(2, 2));
        assertTrue(game.playTile(0, id(5, 6), "right"));
        assertTrue(game.finished);
        assertTrue(game.blocked);
        assertEquals(Arrays.asList(0), game.winners);
        // Seat 1 pays the closing seat 95 (5 rake) and then, as the loser, 95 more (5 rake).
        assertArrayEquals(new long[] {190, -200, 0, 0}, game.balances());
    }

    // --- The hand's payments ------------------------------------------------------------------

    @Test
    public void playingTheLastTileWinsAndEachLoserPaysThePassValue() {
        // Seat 0 plays its only tile, 5-6, on the right end 5 and goes out, so the game ends
        // unblocked with seat 0 as the sole winner.
        DominoGame game = round(200, null, board(3, 5), tiles(6, 6), tiles(5, 6), tiles(0, 0), tiles(1, 1));
        assertTrue(game.playTile(0, id(5, 6), "right"));
        assertTrue(game.finished);
        assertFalse(game.blocked);
        assertEquals(Arrays.asList(0), game.winners);
        // Each loser pays 200: 190 to the winner and 10 of rake to the house.
        assertArrayEquals(new long[] {380, -200, -200, 0}, game.balances());
    }
}
