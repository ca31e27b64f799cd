/*
 * Robolectric tests that drive the app through Driver against the in-process AppHost server and
 * check a table's round history. They cover the live listing, each round's values, the
 * step-by-step replay, the share intent and the shuffle check. Each test gets its account from
 * signedIn, which also tunes the shared server's timing, and stopServer runs after every test.
 */
package app.club;

import static app.club.TableScene.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import host.AppHost;
import host.Driver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The table's history of rounds: plays and values, the replay, its share link and the shuffle check. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    /**
     * AppHost.server is a static field that every test uses, so it is stopped after each one.
     */
    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    private static Driver signedIn() throws Exception {
        Driver app = Driver.start();
        // With no bot delay, the bots answer at once and the round can finish within the test's
        // taps.
        AppHost.server.botDelayMs = 0;
        // This schedules the next hand ten minutes out, far past any wait here, so the history
        // keeps one finished round at index 0.
        AppHost.server.nextHandMs = 600_000;
        return app.register("Ana", "ana@example.com", "senha-segura-1");
    }

    @Test
    public void finishedRoundOffersReplayShareLinkAndAShuffleCheckThatPasses() throws Exception {
        // back() leaves the screen that register lands on. The energy refill comes before "JOGAR
        // AGORA" so the table can be joined.
        Driver app = signedIn().back().tap("REPOR ENERGIA").tap("JOGAR AGORA").tap("COMEÇAR");
        // The round's id is read while the round is running, and the share link is checked against
        // it later.
        String roundID = room(app).getJSONObject("game").getString("roundID");
        // While the hand runs it is listed live, with nothing to replay yet.
        app.tap("Histórico da mesa").expect("Mão 1 · ao vivo").expect("Em andamento");
        assertFalse(app.shows("Rever jogadas"));
        app.back();
        TableScene.playRound(app);
        app.tap("Histórico da mesa").expect("Encerrada");
        // This counts the first round's events as the server records them. The replay's counter
        // reads "position / plays", so every later expectation is built from this count.
        int plays = Driver.call(app.token(), "/room-history?code=" + room(app).getString("code"))
                .getJSONArray("rounds").getJSONObject(0).getJSONArray("events").length();
        app.tap("Valores").expect("Ana").expect("Bravo");

        // The replay opens at position 0, before any play, on the board as dealt.
        app.tap("Rever jogadas").expect("0 / " + plays).expect("A mesa está pronta");
        // Two steps forward and one back: 0 → 1 → 2 → 1.
        app.tap("Próxima").tap("Próxima").expect("2 / " + plays).tap("Anterior").expect("1 / " + plays);
        // Reproduzir turns into Pausar while it plays. After two seconds of the driver's clock,
        // the position has moved past 1.
        app.tap("Reproduzir").expect("Pausar").wait(2000);
        assertFalse(app.shows("1 / " + plays));
        // At the last play the replay's board is the table's final board.
        while (app.find("Próxima").isEnabled()) app.tap("Próxima");
        app.expect(plays + " / " + plays);
        // Both boards are compared by content description, which stands for the stones shown.
        assertEquals(TableScene.table(app).boardView.getContentDescription(), app.find("Pedras na mesa").getContentDescription());
        app.back();

        app.tap("Compartilhar replay");
        // The share goes out wrapped in a chooser. The real share intent travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("https://replays.example/replay/" + roundID, share.getStringExtra(Intent.EXTRA_TEXT));

        // This device watched the round run, so the shuffle check can pass.
        app.tap("Conferir embaralhamento").expect("Embaralhamento conferido");
    }

    @Test
    public void roundThisDeviceDidNotSeeRunningCannotBeChecked() throws Exception {
        // In this test the app only signs in. Every other step goes through server calls with
        // other accounts, so the device never sees the round while it runs.
        Driver app = signedIn();
        String ana = app.token();
        JSONObject club = TableScene.club(ana);
        String code = TableScene.table(ana, club, "normal", false);
        String[] players = new String[2];
        for (int seat = 0; seat < 2; seat++) {
            players[seat] = Driver.account("Jogador" + seat, "j" + seat + "@example.com");
            TableScene.member(ana, club, players[seat], 10_000);
            // Each new account takes its seat by index with a 5 000 buy-in.
            Driver.call(players[seat], "/rooms/sit", "code", code, "seat", seat, "buyIn", 5_000);
        }
        Driver.call(players[0], "/rooms/start", "code", code);
        // Turns alternate between the two seats with turn % 2 until the room's phase is
        // "finished". The 200-turn cap keeps a stuck hand from looping forever.
        for (int turn = 0; turn < 200 && !"finished".equals(Driver.call(ana, "/room?code=" + code).getString("phase")); turn++)
            TableScene.turn(players[turn % 2], code);
        app.back().tap("Clubes").tap("Clube da Praça").tap("Abrir mesa").tap("Histórico da mesa").tap("Conferir embaralhamento");
        // The check can only report that the round was not recorded here, and it must not claim a
        // pass.
        app.expect("não foi registrado neste aparelho");
        assertFalse(app.shows("Embaralhamento conferido"));
    }
}
