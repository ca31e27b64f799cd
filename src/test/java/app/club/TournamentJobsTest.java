/*
 * Runs club tournaments end to end through the club screen, checking each step against the
 * server's /tournaments list. The setup comes from ClubOwnerSetup: ownerWithClub is called first
 * in every test, before token, clubID and app are used. tournamentCreated creates a tournament
 * over HTTP and opens the club's tournament tab, so the tests start with "Copa Sul" on screen.
 * Amounts sent to the server are in cents and the screen shows energia: entry 3000 shows as 30 and
 * prizes 30000/20000/10000 as 300/200/100.
 */
package app.club;

import host.Driver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TournamentJobsTest extends ClubOwnerSetup {
    JSONObject tournament() throws Exception {
        // Always the first tournament of the club, which in these tests is the only one.
        return Driver.call(token, "/tournaments?clubID=" + clubID).getJSONArray("tournaments").getJSONObject(0);
    }

    @Test
    public void createsJoinsAndLeavesATournamentFromTheClubScreen() throws Exception {
        ownerWithClub();
        String me = Driver.call(token, "/lobby").getJSONObject("user").getString("id");
        // Gives the owner 10000 cents (100 energia) from the reserve so the 30 energia entry can
        // be paid from the club wallet.
        Driver.call(token, "/clubs/transfer", new JSONObject().put("clubID", clubID).put("memberID", me).put("amount", 10000).put("transferFeeAccepted", 5));
        // The first tap on "Criar torneio" opens the tab's empty list. The second opens the form,
        // and the third submits it.
        app.tap("SEU CLUBE").tap("TORNEIO").tap("Criar torneio").expect("Nenhum torneio disponível");
        app.tap("Criar torneio").type("Nome do torneio", "Copa Norte").tap("Criar torneio").expect("Reservar 600 energia").tap("Criar");
        app.expect("Copa Norte").expect("0/16 inscritos").expect("99,29K energia");
        // Registering takes the 30 energia entry from the 100 in the wallet, so the screen then
        // shows 70. Cancelling restores the 100.
        app.tap("Copa Norte").tap("Inscrever-se").expect("Usar 30 energia da carteira de Clube Ana").tap("Inscrever");
        app.expect("1/16 inscritos").expect("70 ›");
        assertTrue(tournament().getBoolean("isRegistered"));
        app.tap("Cancelar inscrição").tap("Cancelar inscrição");
        app.expect("0/16 inscritos").expect("Inscrever-se").expect("100 ›");
        assertFalse(tournament().getBoolean("isRegistered"));
    }

    /** A tournament of Ana's club made through the server (entry 30, prizes 300/200/100), then her club screen on its tournaments. */
    void tournamentCreated(Long scheduledAt) throws Exception {
        Driver.call(token, "/tournaments/create", new JSONObject().put("clubID", clubID).put("name", "Copa Sul").put("entry", 3000)
                .put("maxPlayers", 8).put("prizes", new JSONArray().put(30000).put(20000).put(10000)).put("scheduledAt", scheduledAt));
        app.tap("SEU CLUBE").tap("TORNEIO").expect("Copa Sul");
    }

    @Test
    public void addsBotsStartsTheTournamentAndOpensAMatchTable() throws Exception {
        ownerWithClub();
        tournamentCreated(null);
        // Three bots at a 30 energia entry each make the 90 energia the confirmation asks to move
        // from the reserve.
        app.tap("Copa Sul").tap("Bots para teste").type("Quantidade", "3").tap("Adicionar bots de teste");
        app.expect("mover 90 energia da reserva").tap("Adicionar");
        app.expect("3/8 inscritos").expect("99,31K energia");
        app.tap("Iniciar torneio").tap("Iniciar");
        app.expect("EM ANDAMENTO").expect("FASE 1").expect("Robô 1: 0 pontos");
        assertEquals("playing", tournament().getString("status"));
        app.tap("Mesa 1");
        // Opening a match table switches the activity's screen to "table".
        assertEquals("table", app.activity.screen);
        app.expect("Mesa de torneio: jogam só os inscritos desta mesa.").expect("Robô 2");
    }

    @Test
    public void remindsOfAScheduledTournamentWhichOffersNoManualStart() throws Exception {
        ownerWithClub();
        // The start is set 7_200_000 ms (two hours) ahead, so the tournament is scheduled. The
        // screen offers no start button and no bots, only the reminder toggle.
        tournamentCreated(System.currentTimeMillis() + 7_200_000L);
        app.tap("Copa Sul").expect("Início programado");
        assertFalse(app.shows("Iniciar torneio"));
        assertFalse(app.shows("Bots para teste"));
        app.tap("Lembrar 15 minutos antes").expect("Desativar lembrete");
        // Each toggle is checked against the server's reminderEnabled flag, not only the label.
        assertTrue(tournament().getBoolean("reminderEnabled"));
        app.tap("Desativar lembrete").expect("Lembrar 15 minutos antes");
        assertFalse(tournament().getBoolean("reminderEnabled"));
    }

    @Test
    public void cancelsARunningTournamentAndTheReserveGetsItAllBack() throws Exception {
        ownerWithClub();
        tournamentCreated(null);
        String id = tournament().getString("id");
        // Two bots are added and the tournament is started over HTTP, so the screen opens on a
        // running tournament.
        Driver.call(token, "/tournaments/bots", new JSONObject().put("tournamentID", id).put("count", 2).put("startingBalance", 5000));
        Driver.call(token, "/tournaments/start", new JSONObject().put("tournamentID", id));
        app.tap("Copa Sul").expect("EM ANDAMENTO").tap("Cancelar torneio").expect("devolver as inscrições").tap("Cancelar torneio");
        app.expect("Nenhum torneio disponível").expect("100K energia");
        // After cancelling, the bank is back at 10_000_000 cents, the "100K energia" shown on
        // screen, and the club has no tournaments left.
        assertEquals(10_000_000L, Driver.call(token, "/lobby").getJSONArray("clubs").getJSONObject(0).getLong("bank"));
        assertEquals(0, Driver.call(token, "/tournaments?clubID=" + clubID).getJSONArray("tournaments").length());
    }

    @Test
    public void showsTheFormsCheckAndTheServersRefusal() throws Exception {
        ownerWithClub();
        tournamentCreated(null);
        app.tap("Copa Sul").tap("Voltar aos torneios").tap("Criar torneio");
        // An entry of 400 is rejected on the phone before anything is sent.
        app.type("Energia", "400").tap("Criar torneio").expect("Confira inscrição, vagas e os três prêmios em ordem decrescente.");
        // The owner's wallet was never funded here, so the server refuses the entry and
        // registration stays off.
        app.back().back().tap("Copa Sul").tap("Inscrever-se").tap("Inscrever").expect("Saldo insuficiente para a entrada.");
        assertFalse(tournament().getBoolean("isRegistered"));
    }
}
