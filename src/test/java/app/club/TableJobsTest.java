/*
 * Drives the table screen through Driver taps against the fake server held in AppHost. Each test
 * checks both what the app last polled, through TableScene.room, and what the server reports to a
 * direct call made with a player's token. Most tests build one scene: clubTable signs the owner
 * in, creates and funds her club and opens a table; seated adds members through the API;
 * openFromClub walks the UI to that table. API amounts are a hundredth of an energia, so a buyIn
 * of 5_000 shows as 50. The tests wait 1300 ms for polled table state, or 3100 ms for the chat
 * feed, before reading updates.
 */
package app.club;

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
import org.robolectric.annotation.GraphicsMode;

/** The online table: opening, seats, the round's moves, the owner's tools, reactions and chat. */
@RunWith(RobolectricTestRunner.class)
public class TableJobsTest {
    /**
     * Set by signedIn, so every test must start through it or through clubTable before it uses app
     * or ana.
     */
    private Driver app;
    private String ana;
    /**
     * Set only by clubTable; it is needed for membership, funding, extra tables and the club code
     * inside invite links.
     */
    private JSONObject club;

    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    /** Ana signed in through the app, the server's bots and next deal without delay. */
    private Driver signedIn() throws Exception {
        app = Driver.start();
        // Zero delays let the bots answer and the next hand deal at once, so the loops reach their
        // events within their step limits.
        AppHost.server.botDelayMs = 0;
        AppHost.server.nextHandMs = 0;
        app.register("Ana", "ana@example.com", "senha-segura-1");
        ana = app.token();
        return app;
    }

    /** Ana's club with 1.000 energia in her wallet and a table of hers (buy-in 10 to 200); returns its code. */
    private String clubTable(String passMode, boolean protectedTable) throws Exception {
        signedIn();
        club = TableScene.club(ana);
        // 100_000 is the 1.000 energia that every table buy-in and top-up below is taken from.
        TableScene.fund(ana, club, ana, 100_000);
        return TableScene.table(ana, club, passMode, protectedTable);
    }

    /** A member of Ana's club with 100 energia, seated at the table with 50. */
    private String seated(String name, String code, int seat) throws Exception {
        String token = Driver.account(name, name.toLowerCase() + "@example.com");
        // The member gets 10_000 (100 energia), and the seat number is zero-based, so the screen's
        // "lugar 1" is seat 0.
        TableScene.member(ana, club, token, 10_000);
        Driver.call(token, "/rooms/sit", "code", code, "seat", seat, "buyIn", 5_000);
        return token;
    }

    private void openFromClub() {
        app.back().tap("Clubes").tap("Clube da Praça").tap("Abrir mesa");
        assertEquals("table", app.activity.screen);
    }

    private JSONObject serverRoom(String token, String code) throws Exception {
        // Reads the server's current view of the room, independent of the app's last poll.
        return Driver.call(token, "/room?code=" + code);
    }

    @Test
    public void worldTableFollowsTheBotsPlaysOnBothEndsBuysAndRefusesAMisfit() throws Exception {
        // The energy is refilled before quick play starts a world table against bots.
        signedIn().back().tap("REPOR ENERGIA").tap("JOGAR AGORA");
        assertEquals("table", app.activity.screen);
        assertEquals(room(app).getString("code"), Driver.call(ana, "/world").getString("currentRoom"));
        app.expect("Bravo").expect("Pronta para jogar").tap("COMEÇAR");
        // The loop runs until all five events are seen: a play on the left end, a play on the
        // right end, a buy, a bot play that arrived by polling, and a refused misfit. It is capped
        // at 300 steps.
        Set<String> done = new HashSet<>(), wanted = Set.of("left", "right", "buy", "followed", "refused");
        for (int step = 0; step < 300 && !done.containsAll(wanted); step++) {
            JSONArray before = TableScene.board(app);
            JSONObject misfit = misfit(room(app));
            // Only one refusal is tested, and only when the viewer's turn offers a tile that fits
            // neither end.
            if (misfit != null && !done.contains("refused")) {
                // A tile that fits neither end is refused on the device and nothing is sent.
                int revision = room(app).getJSONObject("game").getInt("revision");
                app.tap("Peça " + misfit.getInt("low") + " por " + misfit.getInt("high")).expect("Peça sem encaixe").back();
                assertEquals(revision, serverRoom(ana, room(app).getString("code")).getJSONObject("game").getInt("revision"));
                done.add("refused");
            }
            String playing = room(app).getJSONObject("game").getString("roundID");
            // The loop keeps aiming at the left end until a left play is recorded, then switches
            // to the right.
            String move = TableScene.turn(app, done.contains("left") ? "right" : "left");
            JSONArray after = TableScene.board(app);
            // (A play that ends the hand may be followed at once by the next deal.)
            if ("play".equals(move) && playing.equals(room(app).getJSONObject("game").getString("roundID"))) {
                // The tile left the hand and lies at the end it went to.
                assertEquals(before.length() + 1, after.length());
                // The side is judged by the first board tile. If it is unchanged, the tile was
                // appended on the right: [a,b] becomes [a,b,c]. If it changed, the tile went on
                // the left: [c,a,b]. A first play onto an empty board counts as left.
                done.add(before.length() > 0 && after.getJSONObject(0).toString().equals(before.getJSONObject(0).toString()) ? "right" : "left");
            } else if (move != null) done.add(move);
            // The round is read before waiting, so a board from a fresh deal is not mistaken for a
            // followed bot play.
            String round = room(app).getJSONObject("game").getString("roundID");
            app.wait(1300);
            // The bot's play reached the screen by the poll alone.
            JSONObject game = room(app).getJSONObject("game");
            if (game.getString("roundID").equals(round) && game.getJSONArray("board").length() > after.length()) done.add("followed");
        }
        // The message lists which events were seen, in case the cap was reached first.
        assertTrue(done.toString(), done.containsAll(wanted));
    }

    /** On the viewer's turn, a tile of the hand that fits neither end of the board, or null. */
    private static JSONObject misfit(JSONObject room) throws Exception {
        JSONObject game = room.optJSONObject("game");
        // It returns null when it is not the viewer's turn. It also returns null on an empty
        // board, where any tile fits.
        if (!room.optBoolean("canPlay") || game.getJSONArray("board").length() == 0) return null;
        JSONArray board = game.getJSONArray("board"), hand = game.getJSONArray("hands").getJSONArray(room.getInt("mySeat"));
        // The open ends are the first tile's left and the last tile's right. With ends 3 and 5, a
        // 2|6 tile is returned but 5|1 is not.
        int left = board.getJSONObject(0).getInt("left"), right = board.getJSONObject(board.length() - 1).getInt("right");
        for (int i = 0; i < hand.length(); i++) {
            JSONObject tile = hand.getJSONObject(i);
            if (!List.of(left, right).contains(tile.getInt("low")) && !List.of(left, right).contains(tile.getInt("high"))) return tile;
        }
        return null;
    }

    @Test
    public void clubTableSeatWithBuyInStartPassStandUpAndLeave() throws Exception {
        // The table has "plus" pass mode and no location protection, and the second player takes
        // seat 2 ("lugar 3").
        String code = clubTable("plus", false);
        String bia = seated("Bia", code, 2);
        openFromClub();
        app.expect("Bia").tap("Entrar no lugar 1").expect("Mínimo 10 · máximo 200");
        app.type("Entrada em energia", "50").tap("Confirmar entrada").expect("Reservar 50 energia").tap("Entrar");
        JSONObject seat = serverRoom(ana, code);
        assertEquals(0, seat.getInt("mySeat"));
        assertEquals(5_000, seat.getLong("viewerBalance"));
        // A 50 entry moves 5_000 from the wallet, leaving 100_000 - 5_000 = 95_000.
        assertEquals(95_000, seat.getLong("walletBalance"));
        // Back before the start's reply: the reply finds the table left, and the club reopens it.
        app.expect("Pronta para jogar").find("COMEÇAR").performClick();
        app.activity.onBackPressed();
        app.settle().tap("Abrir mesa");
        assertEquals("playing", serverRoom(ana, code).getString("phase"));
        String move = null;
        // Each step restarts a finished hand and moves for the second player through the API. It
        // then plays left until the owner's own move is a pass, within 200 steps.
        for (int step = 0; step < 200 && !"pass".equals(move); step++) {
            if ("waiting".equals(room(app).optString("phase"))) app.tap("COMEÇAR");
            TableScene.turn(bia, code);
            app.wait(1300);
            move = TableScene.turn(app, "left");
        }
        assertEquals("pass", move);
        app.tap("Menu da mesa").tap("Liberar meu lugar");
        // mySeat can stay set after the release, so the hand is kept moving with the second
        // player's turns until a poll shows it cleared.
        for (int step = 0; step < 100 && !room(app).isNull("mySeat"); step++) {
            TableScene.turn(bia, code);
            app.wait(1300);
        }
        // Watching now, and the stack went back to the club wallet.
        assertTrue(room(app).isNull("mySeat"));
        app.expect("Toque em + para sentar");
        // The check is only greater-than, because the stack that returned has won or lost during
        // the hands.
        assertTrue(serverRoom(ana, code).getLong("walletBalance") > 95_000);
        app.tap("Menu da mesa").tap("Sair da mesa");
        assertEquals("club-detail", app.activity.screen);
    }

    @Test
    public void linkOpensAProtectedTableWhereTheSeatTakesTheDeviceLocationAndTopsUp() throws Exception {
        String code = clubTable("normal", true);
        // Permission and the GPS provider are enabled before the link, so the seat request can
        // wait for a fix instead of being refused.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = app.activity.getSystemService(LocationManager.class);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openLink("https://tablegame.example/jogar?mesa=" + code);
        assertEquals(code, room(app).getString("code"));
        app.tap("Entrar no lugar 1").tap("Confirmar entrada").tap("Entrar");
        // No fix exists yet, so the seat is still free after confirming.
        assertTrue(room(app).isNull("mySeat"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-3.119);
        fix.setLongitude(-60.021);
        fix.setAccuracy(20);
        // A current elapsed-realtime stamp makes the fix recent.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(fix);
        app.settle().expect("Aguardando jogadores");
        assertEquals(0, serverRoom(ana, code).getInt("mySeat"));
        // The seat took the default minimum of 10 energia, as the top-up screen shows.
        app.tap("Menu da mesa").tap("Usar energia da carteira do clube").expect("Na mesa: 10");
        // Adding 25 gives 1_000 + 2_500 = 3_500 at the table, and the wallet drops to 100_000 -
        // 3_500 = 96_500.
        app.type("Energia para adicionar", "25").tap("Adicionar energia").expect("Mover 25 energia").tap("Confirmar");
        assertEquals(3_500, room(app).getLong("viewerBalance"));
        assertEquals(96_500, serverRoom(ana, code).getLong("walletBalance"));
    }

    @Test
    public void fullTableQueuesUnqueuesAndSeatsTheQueueWhenASeatFrees() throws Exception {
        String code = clubTable("normal", false);
        List<String> players = new ArrayList<>();
        // All four seats are taken through the API, so the app can only join the waiting list.
        for (int seat = 0; seat < 4; seat++) players.add(seated("Jogador" + seat, code, seat));
        openFromClub();
        app.tap("Energia ao vivo e lista de espera").tap("Entrar na lista de espera").tap("Confirmar entrada").tap("Entrar");
        app.expect("Na fila · posição 1");
        assertEquals(1, serverRoom(ana, code).getInt("queueCount"));
        app.tap("Energia ao vivo e lista de espera").tap("Lista de espera · 1").tap("Sair da lista de espera");
        assertEquals(0, serverRoom(ana, code).getInt("queueCount"));
        app.expect("Toque em + para sentar");
        app.tap("Energia ao vivo e lista de espera").tap("Entrar na lista de espera").tap("Confirmar entrada").tap("Entrar");
        // The player in seat 2 leaves, and the queued owner is expected to take that freed seat.
        Driver.call(players.get(2), "/rooms/leave", "code", code);
        app.wait(1300).expect("Pronta para jogar");
        assertEquals(2, room(app).getInt("mySeat"));
    }

    @Test
    public void ownerSetsBuyInLimitsRenewsStandsUpBansUnbansAndArchives() throws Exception {
        String code = clubTable("normal", false);
        String bia = seated("Bia", code, 2);
        openFromClub();
        app.tap("Menu da mesa").tap("Configurar mínimo e máximo");
        // Limits of 20 and 300 become 2_000 and 30_000 on the server, and both the player's view
        // and the owner's view report them.
        app.type("Entrada mínima", "20").type("Entrada máxima", "300").tap("Salvar limites").tap("Salvar");
        assertEquals(2_000, serverRoom(bia, code).getLong("minimumBalance"));
        assertEquals(30_000, room(app).getLong("maximumBalance"));
        double expires = room(app).getDouble("expiresAt");
        app.tap("Menu da mesa").tap("Acrescentar 24 horas").expect("Usar 1 diamante").tap("Renovar");
        // A renewal adds 86_400 seconds, one day, with a tolerance of one second.
        assertEquals(expires + 86_400, room(app).getDouble("expiresAt"), 1);
        // One renewal diamond leaves 19 of the 20 the account starts with.
        assertEquals(19, Driver.call(ana, "/economy").getInt("diamonds"));
        app.tap("Menu da mesa").tap("Levantar Bia").tap("Levantar");
        assertTrue(serverRoom(bia, code).isNull("mySeat"));
        // After being stood up, the player sits again at the new minimum of 2_000, so the ban has
        // a seated target.
        Driver.call(bia, "/rooms/sit", "code", code, "seat", 2, "buyIn", 2_000);
        app.wait(1300).tap("Menu da mesa").tap("Banir Bia da mesa").tap("Banir da mesa");
        assertEquals("Você foi removido desta mesa.", serverRoom(bia, code).getString("seatBlockedReason"));
        app.tap("Menu da mesa").tap("Desbloquear Bia").tap("Desbloquear");
        assertTrue(serverRoom(bia, code).optBoolean("canSit"));
        app.tap("Menu da mesa").tap("Remover mesa vazia").tap("Arquivar mesa");
        assertEquals("club-detail", app.activity.screen);
        app.expect("Nenhuma mesa neste filtro");
    }

    @Test
    public void switchesBetweenMyTablesWithoutLeavingThem() throws Exception {
        String code = clubTable("normal", false);
        // The owner sits at her club table with the minimum of 1_000 before opening a world table,
        // so two tables are open.
        Driver.call(ana, "/rooms/sit", "code", code, "seat", 0, "buyIn", 1_000);
        app.back().tap("REPOR ENERGIA").tap("JOGAR AGORA").wait(1300);
        String world = room(app).getString("code");
        app.tap("Trocar mesa. 2 mesas abertas").expect("Suas mesas").tap("Mesa da Praça");
        assertEquals(code, room(app).getString("code"));
        app.expect("Aguardando jogadores").tap("Trocar mesa").tap("Mundo Bronze 1");
        assertEquals(world, room(app).getString("code"));
        assertEquals(2, Driver.call(ana, "/my-tables").getJSONArray("tables").length());
        // The open list stays open when an update changes the tables in it.
        app.tap("Trocar mesa").expect("Suas mesas");
        // A third table is opened while the list is shown, and its count must update without
        // closing the list.
        String third = TableScene.table(ana, club, "normal", false);
        Driver.call(ana, "/rooms/sit", "code", third, "seat", 0, "buyIn", 1_000);
        app.wait(1300).expect("Suas mesas").expect("Mesas 3");
        // A switch to a table closed meanwhile leaves this one shown, its chat still followed.
        Driver.call(ana, "/rooms/archive", "code", third);
        // The third table is archived before the tap, so the switch fails, and back returns to the
        // world table still shown.
        app.tap("Mesa " + third).expect("Mesa indisponível").back();
        assertEquals(world, room(app).getString("code"));
        Driver.call(ana, "/rooms/message", "code", world, "text", "Volto já");
        // The 3100 ms wait shows the world table's chat is still being polled after the failed
        // switch.
        app.wait(3100).expect("Ana: Volto já");
    }

    /** The kinds of the reactions the table plays from now on. */
    private static List<String> playedReactions(DominoTableView table) {
        List<String> played = new ArrayList<>();
        // The listener fills the returned list live, one entry per ReactionView added to
        // effectLayer, and it replaces any listener already set there.
        table.effectLayer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ReactionView reaction) played.add(reaction.reactionType);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return played;
    }

    /** Native graphics: the window then counts as visible, which the feed needs to play reactions. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reactionToAnotherSeatCostsDiamondsAndTheFeedPlaysReactionsAndShowsMessages() throws Exception {
        String code = clubTable("normal", false);
        String bia = seated("Bia", code, 2);
        openFromClub();
        List<String> played = playedReactions(TableScene.table(app));
        app.tap("Entrar no lugar 1").tap("Confirmar entrada").tap("Entrar");
        // A banana to another seat costs 5 diamonds, taking 20 to 15.
        app.tap("Bia").expect("Para Bia").expect("20 diamantes disponíveis").tap("Banana para Bia");
        assertEquals(15, Driver.call(ana, "/economy").getInt("diamonds"));
        Driver.call(bia, "/rooms/emote", "code", code, "emote", "clap", "targetSeat", 0);
        Driver.call(bia, "/rooms/message", "code", code, "text", "Boa sorte, Ana!");
        app.wait(3100).expect("Bia: Boa sorte, Ana!");
        // The owner's own reaction plays first, then the one the second player sent.
        assertEquals(List.of("banana", "clap"), played);
    }

    @Test
    public void aSeatedPlayerTouchesTheHistoryDuringAHandAndSeesAReactionInTheChat() throws Exception {
        String code = clubTable("normal", false);
        String bia = seated("Bia", code, 2);
        openFromClub();
        app.tap("Entrar no lugar 1").tap("Confirmar entrada").tap("Entrar").tap("COMEÇAR");
        // It waits 300 ms after the start, so the history is opened during a live hand.
        app.wait(300).touch("Histórico da mesa").expect("Mão 1 · ao vivo").back();
        app.tap("Chat da mesa");
        Driver.call(bia, "/rooms/emote", "code", code, "emote", "clap", "targetSeat", 0);
        // The clap reaction appears in the open chat as its emoji.
        app.wait(3100).expect("👏");
    }

    @Test
    public void tableChatSendsAndShowsMessages() throws Exception {
        String code = clubTable("normal", false);
        String bia = seated("Bia", code, 2);
        // The message is posted before the table opens, so it must come from the chat history, not
        // from a later poll.
        Driver.call(bia, "/rooms/message", "code", code, "text", "Quem vem?");
        openFromClub();
        app.tap("Chat da mesa").expect("Quem vem?");
        app.type("Mensagem à mesa", "Eu vou!").tap("Enviar mensagem").expect("Eu vou!");
        JSONArray messages = Driver.call(bia, "/room-messages?code=" + code).getJSONArray("messages");
        // The last message the server holds is the one just typed in the app.
        assertEquals("Eu vou!", messages.getJSONObject(messages.length() - 1).getString("text"));
    }

    private void openLink(String link) {
        // The link arrives through onNewIntent, as it does for an activity that is already
        // running.
        app.activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        app.settle();
    }

    @Test
    public void inviteLinkOpensTheTableAndOnceClosedTheTableLeavesWithANotice() throws Exception {
        String code = clubTable("normal", false);
        openFromClub();
        app.tap("Menu da mesa").tap("Enviar o link direto da partida");
        // The share is started as a chooser, with the real send intent carried in EXTRA_INTENT.
        Intent invite = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // The whole share text is replaced by the https link found in it.
        String link = invite.getStringExtra(Intent.EXTRA_TEXT).replaceAll(".*(https://\\S+).*", "$1");
        assertEquals("https://tablegame.example/jogar?mesa=" + code + "&clube=" + club.getString("code"), link);
        app.tap("Menu da mesa").tap("Sair da mesa");
        openLink(link);
        assertEquals(code, room(app).getString("code"));
        // A club link taken at the table, then the same table opened again from the club.
        openLink("https://tablegame.example/jogar?clube=" + club.getString("code"));
        app.tap("Clube da Praça").tap("Abrir mesa");
        assertEquals("table", app.activity.screen);
        // Closed while watched: the poll's 404 leaves the table with a notice.
        Driver.call(ana, "/rooms/archive", "code", code);
        // Archiving makes the next poll fail, and the app leaves the table with a notice.
        app.wait(1300).expect("A mesa foi encerrada");
        assertFalse("table".equals(app.activity.screen));
        app.back();
        openLink(link);
        app.expect("Mesa indisponível").expect("Mesa encerrada.");
        assertFalse("table".equals(app.activity.screen));
        // A table closed while its club is shown: the club screen stays in use.
        String other = TableScene.table(ana, club, "normal", false);
        app.back().tap("Clubes").tap("Clube da Praça");
        Driver.call(ana, "/rooms/archive", "code", other);
        // After the failed open, the club screen still responds, since its members list can be
        // opened.
        app.tap("Abrir mesa").expect("Mesa indisponível").back().tap("Membros").expect("Ana  ›");
    }

    @Test
    public void pollErrorShowsReconnectingAndLocksTheTable() throws Exception {
        String code = clubTable("normal", false);
        openLink("https://tablegame.example/jogar?mesa=" + code);
        assertTrue(app.find("Entrar no lugar 1").isEnabled());
        // Logging the token out makes every poll fail, while the screen stays on the table.
        Driver.call(ana, "/auth/logout", new JSONObject());
        app.wait(1300).expect("Reconectando…");
        assertFalse(app.find("Entrar no lugar 1").isEnabled());
        assertEquals("table", app.activity.screen);
    }

    @Test
    public void refusedEntriesLeaveTheSeatFree() throws Exception {
        String code = clubTable("normal", true);
        String bia = Driver.account("Bia", "bia@example.com");
        TableScene.member(ana, club, bia, 10_000);
        openFromClub();
        // An entry outside the table's limits is refused before anything is sent.
        app.tap("Entrar no lugar 1").type("Entrada em energia", "300").tap("Confirmar entrada");
        // 300 is above the table's maximum of 200, so the app shows the range and sends nothing.
        app.expect("Escolha uma entrada entre 10 e 200 energia.").back();
        // Location refused on a protected table.
        app.type("Entrada em energia", "20").tap("Confirmar entrada").tap("Entrar");
        // A denied fine-location result is delivered directly, as if the user refused the prompt.
        app.activity.onRequestPermissionsResult(4072, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {-1});
        app.settle().expect("Autorize a localização precisa");
        assertTrue(serverRoom(ana, code).isNull("mySeat"));
        // The seat taken by someone else meanwhile: the server's refusal is shown.
        app.back();
        // The second player takes seat 1 ("lugar 2") with a location, so the app's later request
        // for that seat must be refused by the server.
        Driver.call(bia, "/rooms/sit", "code", code, "seat", 1, "buyIn", 2_000, "location",
                ApiClient.jsonOf("latitude", -3.1, "longitude", -60.0, "accuracy", 10));
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = app.activity.getSystemService(LocationManager.class);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.tap("Entrar no lugar 2").tap("Confirmar entrada").tap("Entrar");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setAccuracy(20);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(fix);
        // The server's refusal text is shown, and the owner is still not seated.
        app.settle().expect("Não foi possível concluir").expect("Este lugar já está ocupado.");
        assertTrue(serverRoom(ana, code).isNull("mySeat"));
    }
}
