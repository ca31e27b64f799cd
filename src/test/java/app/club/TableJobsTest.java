package app.club;

import static app.club.TableScene.get;
import static app.club.TableScene.post;
import static app.club.TableScene.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import host.AppHost;
import host.Driver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online table: opening, seats, the round's moves, the owner's tools, reactions and chat. */
@RunWith(RobolectricTestRunner.class)
public class TableJobsTest {
    private Driver app;
    private String ana;
    private JSONObject club;

    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    /** Ana signed in through the app, the server's bots and next deal without delay. */
    private Driver signedIn() throws Exception {
        app = Driver.start();
        AppHost.server.botDelayMs = 0;
        AppHost.server.nextHandMs = 0;
        app.register("Ana", "ana@example.com", "senha-segura-1");
        ana = TableScene.token(app);
        return app;
    }

    /** Ana's club with 1.000 energia in her wallet and a table of hers (buy-in 10 to 200); returns its code. */
    private String clubTable(String passMode, boolean protectedTable) throws Exception {
        signedIn();
        club = TableScene.club(ana);
        TableScene.fund(ana, club, ana, 100_000);
        return TableScene.table(ana, club, passMode, protectedTable);
    }

    /** A member of Ana's club with 100 energia, seated at the table with 50. */
    private String seated(String name, String code, int seat) throws Exception {
        String token = TableScene.account(name, name.toLowerCase() + "@example.com");
        TableScene.member(ana, club, token, 10_000);
        post(token, "/rooms/sit", "code", code, "seat", seat, "buyIn", 5_000);
        return token;
    }

    private void openFromClub() {
        app.back().tap("Clubes").tap("Clube da Praça").tap("Abrir mesa");
        assertEquals("table", app.activity.screen);
    }

    private JSONObject serverRoom(String token, String code) throws Exception {
        return get(token, "/room?code=" + code);
    }

    @Test
    public void worldTableFollowsTheBotsAndTakesPlaysOnBothEndsAndBuys() throws Exception {
        signedIn().back().tap("REPOR ENERGIA").tap("JOGAR AGORA");
        assertEquals("table", app.activity.screen);
        assertEquals(room(app).getString("code"), get(ana, "/world").getString("currentRoom"));
        app.expect("Bravo").expect("Pronta para jogar").tap("COMEÇAR");
        Set<String> done = new HashSet<>();
        for (int step = 0; step < 300 && done.size() < 4; step++) {
            JSONArray before = TableScene.board(app);
            String move = TableScene.turn(app, done.contains("left") ? "right" : "left");
            JSONArray after = TableScene.board(app);
            if ("play".equals(move)) {
                // The tile left the hand and lies at the end it went to.
                assertEquals(before.length() + 1, after.length());
                done.add(before.length() > 0 && after.getJSONObject(0).toString().equals(before.getJSONObject(0).toString()) ? "right" : "left");
            } else if (move != null) done.add(move);
            String round = room(app).getJSONObject("game").getString("roundID");
            app.wait(1300);
            // The bot's play reached the screen by the poll alone.
            JSONObject game = room(app).getJSONObject("game");
            if (game.getString("roundID").equals(round) && game.getJSONArray("board").length() > after.length()) done.add("followed");
        }
        assertEquals(Set.of("left", "right", "buy", "followed"), done);
    }

    @Test
    public void clubTableSeatWithBuyInStartPassStandUpAndLeave() throws Exception {
        String code = clubTable("plus", false);
        String bia = seated("Bia", code, 2);
        openFromClub();
        app.expect("Bia").tap("Entrar no lugar 1").expect("Mínimo 10 · máximo 200");
        app.type("Entrada em energia", "50").tap("Confirmar entrada").expect("Reservar 50 energia").tap("Entrar");
        JSONObject seat = serverRoom(ana, code);
        assertEquals(0, seat.getInt("mySeat"));
        assertEquals(5_000, seat.getLong("viewerBalance"));
        assertEquals(95_000, seat.getLong("walletBalance"));
        app.expect("Pronta para jogar").tap("COMEÇAR");
        assertEquals("playing", serverRoom(ana, code).getString("phase"));
        String move = null;
        for (int step = 0; step < 200 && !"pass".equals(move); step++) {
            if ("waiting".equals(room(app).optString("phase"))) app.tap("COMEÇAR");
            TableScene.turn(bia, code);
            app.wait(1300);
            move = TableScene.turn(app, "left");
        }
        assertEquals("pass", move);
        app.tap("Menu da mesa").tap("Liberar meu lugar");
        for (int step = 0; step < 100 && !room(app).isNull("mySeat"); step++) {
            TableScene.turn(bia, code);
            app.wait(1300);
        }
        // Watching now, and the stack went back to the club wallet.
        assertTrue(room(app).isNull("mySeat"));
        app.expect("Toque em + para sentar");
        assertTrue(serverRoom(ana, code).getLong("walletBalance") > 95_000);
        app.tap("Menu da mesa").tap("Sair da mesa");
        assertEquals("club-detail", app.activity.screen);
    }
}
