/*
 * Tests of offline practice. Each test starts the app either fresh or through startWith, which
 * first stores a saved practice state, and then reads the RoomTimer behind the table for its
 * DominoGame match, energy, round and bonuses. The player's moves are taps that playTurn picks
 * from the game's legal moves. The bots move only as Driver.wait advances the instrumented clock.
 * run keeps the ActivityController, so tests can pause, resume or destroy the activity as the
 * system would.
 */
package app.club;

import android.animation.ValueAnimator;
import android.media.SoundPool;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.galronor.app.MainActivity;
import com.galronor.app.R;

import host.AppHost;
import host.Driver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static app.club.DominoGameTest.board;
import static app.club.DominoGameTest.tiles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline practice as a user runs it: from "Treino offline" to hands against the bots. app.club is
 * instrumented so that its clock (bot moves, turn deadlines) is the one Driver.wait advances, and
 * animations are off (as the device setting does) so that they do not move that clock on a tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.club")
public class PracticeJobsTest {
    /** The app started by startWith, to pause and resume it as the system does. */
    private ActivityController<MainActivity> run;

    @Before
    public void animationsOff() {
        // setDurationScale is not public, so it is called by reflection. A scale of 0 makes every
        // ValueAnimator end at once.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
    }

    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    /** The practice behind the table on screen. */
    private static RoomTimer practice(Driver app) {
        // The practice RoomTimer is the table view's listener. The cast fails if the table on
        // screen is not a practice table.
        return (RoomTimer) TableScene.table(app).listener;
    }

    /** Picks an entry of the setup dialog's spinner that now shows the given text. */
    private static void choose(Driver app, String shown, int position) {
        // The spinner is found through the text it currently shows, so callers pass the current
        // selection's text. The loop climbs from that text's view to its enclosing Spinner.
        View view = app.find(shown);
        while (!(view instanceof Spinner)) view = (View) view.getParent();
        ((Spinner) view).setSelection(position);
    }

    /** Leaves practice state on the device, as an earlier run does, then starts the app. */
    private Driver startWith(String state) throws Exception {
        // commit() writes the state at once, so it is stored before the activity launches and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("galronor.native.training.v1", 0).edit()
                .putString("state", state).commit();
        run = AppHost.launch();
        return new Driver(run.get());
    }

    /** A saved paid two-player hand on a 3-5 board, Luna having played last and seat 0 to play. */
    private Driver resume(int bonuses, long remaining, JSONArray mine, JSONArray luna, JSONArray stock)
            throws Exception {
        // The hands go in seat order: seat 0 first, then Luna. lastPlayedPlayer 1 makes Luna the
        // receiver of what seat 0 pays for buying or passing.
        JSONObject game = ApiClient.jsonOf("hands", new JSONArray().put(mine).put(luna), "stock", stock,
                "board", board(3, 5), "activePlayers", new JSONArray(Arrays.asList(0, 1)), "passValue", 200,
                "lastPlayedPlayer", 1);
        // The baseline holds four seats of 10000. remaining is the time left on the current turn
        // in milliseconds, as the seconds check in aNewMatchAfterLeavingOneGetsAFullFirstTurn
        // shows.
        JSONObject match = ApiClient.jsonOf("game", game, "round", 1, "roundID", "saved",
                "baseline", new JSONArray(Arrays.asList(10000, 10000, 10000, 10000)), "remaining", remaining);
        // The energy is saved in hundredths, so 10000 shows as 100 and a loss of 8 leaves 9200.
        return startWith(ApiClient.jsonOf("energy", 10000, "bonuses", bonuses, "match", match).toString())
                .tap("Treino offline");
    }

    /** Ends the match through the history panel's "Encerrar treino" and its confirmation. */
    private static void endTraining(Driver app) {
        // The same label is tapped twice: first the panel's button, then the confirmation's.
        // back() then closes the panel.
        app.tap("Histórico da mesa").tap("Encerrar treino").tap("Encerrar treino").back();
    }

    /** The player's turn as the screen offers it: a fitting tile (on its end), else buy, else pass. */
    private static void playTurn(Driver app, DominoGame game) {
        // The loop repeats while it is still seat 0's turn, because a bought stone can leave the
        // player to move again.
        while (game.currentPlayer == 0 && !game.finished) {
            List<?> moves = game.legalMoves(0);
            if (moves.isEmpty()) {
                app.tap(game.canBuy(0) ? "Comprar pedra" : "Passar a vez");
                continue;
            }
            // The first legal move is taken. When the tapped stone fits only one way it is played
            // at once. When it is still in hand, the matching end is chosen.
            ResultPair move = (ResultPair) moves.get(0);
            app.tap("Peça " + move.tile.low + " por " + move.tile.high);
            if (((List<?>) game.hands.get(0)).contains(move.tile))
                app.tap("Jogar na ponta " + ("left".equals(move.side) ? game.leftEnd() : game.rightEnd()));
        }
    }

    @Test
    public void choosesThreePaidSeatsAndTheBotsAnswerInTurn() throws Exception {
        Driver app = Driver.start();
        app.tap("Treino offline").expect("Energia de treino: 100");
        // Position 1 of the players spinner leads to three seats, and position 1 of the "Treino
        // grátis" spinner to a paid table, as the "Comprar 2 energia" button and activePlayers [0,
        // 1, 2] show.
        choose(app, "4 jogadores", 1);
        choose(app, "Treino grátis", 1);
        app.tap("Jogar treino");
        assertEquals("practice", app.activity.screen);
        app.expect("Luna").expect("Nico").expect("Comprar\n2 energia");
        assertFalse(app.shows("Bia"));
        DominoGame game = practice(app).match;
        assertEquals(Arrays.asList(0, 1, 2), game.activePlayers);
        // The bots move on their own clock. Waits of 300 ms go on for at most 20 steps until seat
        // 0 is to play.
        for (int step = 0; game.currentPlayer != 0; step++) {
            assertTrue("the bots never reach the player", step < 20);
            app.wait(300);
        }
        playTurn(app, game);
        List<Integer> order = new ArrayList<>();
        for (int step = 0; step < 30 && !order.contains(0); step++) {
            // Only changes of the current player are recorded, so a bot that takes several steps
            // counts once.
            if (order.isEmpty() || order.get(order.size() - 1) != game.currentPlayer) order.add(game.currentPlayer);
            app.wait(300);
        }
        assertEquals(Arrays.asList(1, 2, 0), order);
    }

    @Test
    public void playsEitherEndBuysAndPassesThenPaysTheHandAndDealsTheNext() throws Exception {
        // Seat 0 holds 3-5 and 0-0 and Luna holds 5-6 and 2-2, with 2-6 and 0-4 in the stock, on a
        // 3…5 board.
        Driver app = resume(0, 60000, tiles(3, 5, 0, 0), tiles(5, 6, 2, 2), tiles(2, 6, 0, 4));
        assertEquals("practice", app.activity.screen);
        DominoGame game = practice(app).match;
        // 0-0 matches neither end and is refused with a message.
        app.tap("Peça 0 por 0").expect("Essa peça não encaixa em nenhuma ponta.").back();
        // 3-5 fits both ends: the player picks the 3 end, where it turns its 5 outwards.
        app.tap("Peça 3 por 5").expect("Ponta 5 →").tap("Jogar na ponta 3");
        assertEquals(Arrays.asList(5, 5), Arrays.asList(game.leftEnd(), game.rightEnd()));
        app.wait(1000);
        assertEquals("Luna jogou 5–6.", game.lastEvent);
        // Nothing fits 6 or 5: buying 0-4 and passing each pay Luna, who played last.
        assertFalse(app.find("Passar a vez").isEnabled());
        app.tap("Comprar pedra").tap("Passar a vez");
        // Buying and then passing cost seat 0 two pass values of 200 each, 400 in all, and Luna is
        // credited 380.
        assertArrayEquals(new long[] {-400, 380, 0, 0}, game.balances());
        // Luna buys 2-6 and plays it; the player, stuck with an empty stock, is passed for; Luna goes out.
        app.wait(5000);
        assertTrue(game.finished);
        app.expect("Luna bateu e recebe de cada adversário!").tap("Histórico da mesa")
                .expect("Seu resultado: −8 energia de treino").back();
        RoomTimer practice = practice(app);
        // The hand's −8 comes off the saved 10000: 10000 − 8 × 100 = 9200.
        assertEquals(9200, practice.energy);
        // The next hand is round 2. It starts from seat 1 instead of seat 0, and seat 0's baseline
        // is the new energy.
        app.tap("Próxima mão");
        assertEquals(2, practice.round);
        assertFalse(practice.match.finished);
        assertEquals(1, practice.match.startingSeat);
        assertEquals(9200, practice.baseline[0]);
        // Hand 2 is on screen and the player takes a turn of it there.
        DominoGame next = practice.match;
        for (int step = 0; next.currentPlayer != 0; step++) {
            assertTrue("the bots never reach the player", step < 20);
            app.wait(300);
        }
        int turn = next.turnNumber;
        playTurn(app, next);
        // The turn counts as taken if the turn number moved on or the player's move ended the
        // hand.
        assertTrue(next.turnNumber > turn || next.finished);
    }

    /** The volumes at which the clips of a placed tile (three, in turn) have played. */
    private static List<Float> tileVolumes(SoundPool pool) {
        List<Float> volumes = new ArrayList<>();
        // Playbacks are collected clip by clip, in the order tile, tile2, tile3, and within each
        // clip in the order they played.
        for (int clip : new int[] {R.raw.tile, R.raw.tile2, R.raw.tile3})
            for (ShadowSoundPool.Playback playback : shadowOf(pool).getResourcePlaybacks(clip)) volumes.add(playback.leftVolume);
        return volumes;
    }

    @Test
    public void thePreviewAndAPlayedTileSoundAtTheSetVolumeAndNothingWithSoundOff() throws Exception {
        Driver app = resume(0, 60000, tiles(3, 5, 0, 0), tiles(5, 6, 2, 2), tiles(2, 6, 0, 4));
        SoundPool pool = practice(app).soundManager.soundPool;
        app.tap("☰").tap("Ajustes da mesa").tap("OUVIR UMA PEDRA");
        // The preview plays at the default effects volume of .55.
        assertEquals(Arrays.asList(.55f), tileVolumes(pool));
        ((SeekBar) app.find("Volume dos efeitos")).setProgress(80);
        // The volume slider was moved to 80, so a stone placed afterwards sounds at .8.
        app.back().wait(100).tap("Peça 3 por 5").tap("Jogar na ponta 3");
        assertEquals(Arrays.asList(.55f, .8f), tileVolumes(pool));
        app.tap("☰").tap("Ajustes da mesa").tap("Efeitos sonoros");
        // With effects off, the preview button is disabled.
        assertFalse(app.find("OUVIR UMA PEDRA").isEnabled());
        app.back().wait(1000);
        assertEquals("Luna jogou 5–6.", practice(app).match.lastEvent);
        // Luna's play after sound was turned off adds no playback, so the count stays at 2.
        assertEquals(2, tileVolumes(pool).size());
    }

    @Test
    public void turnTimerSpendsABonusThenPassesForThePlayer() throws Exception {
        // The turn has 1 s left and the player holds one bonus. The stock is empty.
        Driver app = resume(1, 1000, tiles(3, 5), tiles(6, 6), tiles());
        RoomTimer practice = practice(app);
        // After 1.5 s the ordinary time has run out and the bonus is spent, giving 30 s of extra
        // time.
        app.wait(1500);
        assertEquals(0, practice.bonuses);
        app.find("Sua vez, 30 segundos de tempo extra");
        // Ten seconds in the background do not count: the countdown shows the moved deadline.
        run.pause();
        app.wait(10000);
        run.resume();
        app.settle().find("Sua vez, 30 segundos de tempo extra");
        // Half a second after the 30 s of extra time end, the timer passes for the player. The
        // first transfer records that as "timeout", with 190 cents.
        app.wait(30500);
        JSONObject first = (JSONObject) practice.match.transfers.get(0);
        assertEquals("timeout", first.optString("reason"));
        assertEquals(190, first.optLong("cents"));
    }

    @Test
    public void leavesAndComesBackToTheSavedMatchWithItsEnergyAcrossRuns() throws Exception {
        run = AppHost.launch();
        Driver app = new Driver(run.get());
        // Receiving practice energy adds 100, taking it from 100 to 200.
        app.tap("Treino offline").tap("Receber 100 energia de treino").expect("Energia de treino: 200");
        app.tap("Jogar treino");
        // The hand is kept as JSON to compare after leaving, after the five-second wait, and after
        // the activity is destroyed and rebuilt.
        String hand = practice(app).match.toJson().toString();
        app.back();
        assertEquals("login", app.activity.screen);
        app.wait(5000);
        app.tap("Treino offline");
        assertEquals(hand, practice(app).match.toJson().toString());
        run.pause().stop().destroy();
        // A brand-new activity finds the same hand, so the match is read from the saved
        // preferences and not from memory.
        Driver again = new Driver(Robolectric.buildActivity(MainActivity.class).setup().get()).settle();
        again.tap("Treino offline");
        assertEquals(hand, practice(again).match.toJson().toString());
        endTraining(again);
        // Ending the match keeps the 200 energy.
        again.tap("Treino offline").expect("Energia de treino: 200");
    }

    @Test
    public void aNewMatchAfterLeavingOneGetsAFullFirstTurn() throws Exception {
        Driver app = Driver.start();
        app.tap("Treino offline").tap("Jogar treino");
        endTraining(app);
        // Twenty seconds pass between ending one match and starting the next.
        app.wait(20000);
        app.tap("Treino offline").tap("Jogar treino").back();
        // Left at once: the first turn kept its 60 s, not stretched by the 20 s away from the last match.
        String saved = app.activity.getSharedPreferences("galronor.native.training.v1", 0).getString("state", null);
        // The remaining time is rounded to whole seconds: about 60000 ms gives 60.
        assertEquals(60, Math.round(new JSONObject(saved).getJSONObject("match").getLong("remaining") / 1000.0));
    }

    @Test
    public void opensFromTheClubsAndTheWorldErrorAndPlaysWithoutTheServer() throws Exception {
        Driver app = Driver.start();
        app.register("Ana", "ana@example.com", "senha-segura-1");
        // Practice can be opened from the lobby options, and back() returns to the profile screen,
        // not to login.
        app.tap("Mais opções do lobby").tap("Treino offline").tap("Jogar treino");
        DominoGame game = practice(app).match;
        app.back();
        assertEquals("profile", app.activity.screen);
        // With the server stopped, the world tab shows its error screen, which offers offline
        // practice.
        AppHost.server.stop();
        app.tap("Mundo");
        assertEquals("world-error", app.activity.screen);
        app.tap("Jogar treino offline");
        assertEquals("practice", app.activity.screen);
        // Practice opened from the error screen continues the same match.
        assertEquals(game, practice(app).match);
        playTurn(app, game);
        int turn = game.turnNumber;
        app.wait(3000);
        // The bots keep moving with no server, so the turn number climbs during the three-second
        // wait.
        assertTrue(game.turnNumber > turn);
    }

    @Test
    public void refusesAPaidTableBelowItsMinimumAndRecoversFromADamagedSave() throws Exception {
        // The saved match has a round but no game, so it cannot be read back as a hand.
        String damaged = "{\"energy\": 5000, \"match\": {\"round\": 1}}";
        Driver app = startWith(damaged);
        app.expect("Não foi possível ler o treino anterior").back();
        // The unreadable state is kept word for word under "recovery" instead of being lost.
        assertEquals(damaged, app.activity.getSharedPreferences("galronor.native.training.v1", 0).getString("recovery", null));
        // The saved 5000 shows as 50 energy.
        app.tap("Treino offline").expect("Energia de treino: 50");
        choose(app, "4 jogadores", 0);
        choose(app, "Treino grátis", 1);
        // With position 0 in the players spinner and a paid table, 50 energy is below the 90
        // minimum, so the match is refused and the app stays on the login screen.
        app.tap("Jogar treino").expect("Mínimo: 90 energia.");
        assertEquals("login", app.activity.screen);
    }
}
