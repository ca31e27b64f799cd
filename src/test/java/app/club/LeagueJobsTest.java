/*
 * Tests of a club's league screens, its jackpot and the refusals of their forms. Every test first
 * calls ClubOwnerSetup's ownerWithClub and then uses the inherited app, token and clubID. Taps
 * drive the owner's UI, while the other clubs and accounts are set up directly with Driver.call.
 * Each test then reads the server's state back, through leagues or the jackpot endpoint, to prove
 * the taps reached it.
 */
package app.club;

import host.AppHost;
import host.Driver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeagueJobsTest extends ClubOwnerSetup {
    /**
     * Reads a club's league state with the owner's token. The tests read "league" (null when the
     * club has none), its "clubs" and the "pastClosings" kept after a league ends.
     */
    JSONObject leagues(String club) throws Exception {
        return Driver.call(token, "/leagues?clubID=" + club);
    }

    /** Bia signs up through the server and founds her own club. */
    String biasClub() throws Exception {
        String bia = Driver.account("Bia", "bia@example.com", "senha-segura-2");
        // Only the new clubID is returned and the account's token is dropped, so callers sign in
        // again with the same credentials to act for that club.
        return Driver.call(bia, "/clubs/create", new JSONObject().put("name", "Clube Bia")).getString("clubID");
    }

    @Test
    public void createsALeagueFromTheLobbyOptions() throws Exception {
        ownerWithClub();
        // "•••" opens the lobby options. "Criar liga" is tapped twice: once to open the form and
        // once to submit it.
        app.tap("•••").tap("Liga").tap("Criar liga").type("Nome da liga", "Liga Norte").tap("Criar liga");
        app.expect("Criar a liga Liga Norte com seu clube como fundador?").tap("Confirmar");
        // The invite code shown on screen comes from the server's league record, so it is fetched
        // after the confirmation.
        JSONObject league = leagues(clubID).getJSONObject("league");
        app.expect("LIGA " + league.getString("code")).expect("Liga Norte").expect("Clube de origem: Clube Ana").expect("Encerrar liga");
        assertEquals("Liga Norte", league.getString("name"));
        assertTrue(league.getBoolean("isOwner"));
    }

    @Test
    public void reviewsJoinRequestsAndControlsAMemberClubsLosses() throws Exception {
        ownerWithClub();
        // The league is created over the server, and its code serves as the invite the two other
        // clubs use.
        String code = Driver.call(token, "/leagues/create", new JSONObject().put("clubID", clubID).put("name", "Liga Norte")).getString("code");
        String bias = biasClub(), bia = Driver.signIn("bia@example.com", "senha-segura-2");
        Driver.call(bia, "/leagues/join", new JSONObject().put("clubID", bias).put("code", code));
        String caio = Driver.account("Caio", "caio@example.com", "senha-segura-3");
        String caios = Driver.call(caio, "/clubs/create", new JSONObject().put("name", "Clube Caio")).getString("clubID");
        Driver.call(caio, "/leagues/join", new JSONObject().put("clubID", caios).put("code", code));
        app.tap("Liga  ›").expect("Clube Bia quer entrar").expect("Clube Caio quer entrar");
        // One request is refused and the other approved. After that, no "quer entrar" row may be
        // left.
        app.tap("Recusar").expect("Recusar a entrada de Clube Caio na liga?").tap("Recusar");
        app.tap("Aprovar").expect("Aprovar a entrada de Clube Bia na liga?").tap("Aprovar");
        app.expect("Clube Bia").expect("Liberado");
        assertFalse(app.shows("quer entrar"));
        // The refused club's own token sees its request kept with status "rejected", not removed.
        assertEquals("rejected", Driver.call(caio, "/leagues?clubID=" + caios).getJSONArray("requests").getJSONObject(0).getString("status"));
        // The limit is typed in whole energy. The server stores it in hundredths, so 50 typed
        // comes back as lossLimit 5000.
        app.tap("Clube Bia").tap("Bloquear novas entradas").type("Limite semanal", "50").tap("Salvar controle");
        app.expect("Limite semanal: 50 energia").tap("Salvar").expect("Bloqueado");
        // Entry 1 of the league's clubs is the member club approved above, whose control was just
        // saved.
        JSONObject control = leagues(clubID).getJSONObject("league").getJSONArray("clubs").getJSONObject(1).getJSONObject("control");
        assertTrue(control.getBoolean("blocked"));
        assertEquals(5000, control.getLong("lossLimit"));
        // Reopening the club shows the saved limit and a checked block switch, so the form is
        // filled from the server.
        app.tap("Clube Bia").expect("50");
        assertTrue(((android.widget.Switch) app.find("Bloquear novas entradas")).isChecked());
    }

    @Test
    public void joinsALeagueByCodeChoosesThisClubForItsTablesAndLeaves() throws Exception {
        ownerWithClub();
        // A second club of the same owner founds the league, so the owner's first club can ask to
        // join it by code.
        String other = Driver.call(token, "/clubs/create", new JSONObject().put("name", "Clube Sede")).getString("clubID");
        JSONObject league = Driver.call(token, "/leagues/create", new JSONObject().put("clubID", other).put("name", "Liga Sul"));
        // The league table belongs to the founding club. Before the selection below, the founding
        // club pays for it.
        String room = Driver.call(token, "/rooms/create", new JSONObject().put("clubID", other).put("name", "Mesa da Liga").put("rakePercent", 0)
                .put("roomRentalAccepted", 1).put("stake", 100).put("passMode", "normal")).getString("code");
        app.tap("Liga  ›").tap("Usar convite de liga").type("Código da liga", league.getString("code")).tap("Pedir entrada");
        app.expect("Solicitar a participação do seu clube na liga " + league.getString("code") + "?").tap("Confirmar");
        app.expect("Liga Sul").expect("Aguardando aprovação");
        // Approval goes through the server. back() and reopening "Liga" make the screen load the
        // new state.
        Driver.call(token, "/leagues/review", new JSONObject().put("leagueID", league.getString("leagueID")).put("clubID", clubID).put("decision", "approve"));
        app.back().tap("Liga  ›").expect("LIGA " + league.getString("code")).expect("Clube Sede").expect("Sair da liga");
        assertEquals(other, Driver.call(token, "/room?code=" + room).getString("fundingClubID"));
        app.tap("Usar este clube na liga").expect("Usar a energia de Clube Ana nesta liga?").tap("Selecionar");
        // "Usar este clube na liga" moves the table's fundingClubID from the founding club to this
        // one.
        assertEquals(clubID, Driver.call(token, "/room?code=" + room).getString("fundingClubID"));
        app.tap("Sair da liga").expect("Retirar seu clube desta liga?").tap("Sair");
        app.expect("LIGAS").expect("Criar liga");
        // After leaving, the server holds no league for the club, and the screen is back to the
        // create and join options.
        assertTrue(leagues(clubID).isNull("league"));
    }

    @Test
    public void showsTheWeeksClosingAndKeepsItAfterTheLeagueEnds() throws Exception {
        ownerWithClub();
        JSONObject league = Driver.call(token, "/leagues/create", new JSONObject().put("clubID", clubID).put("name", "Liga Norte"));
        String bias = biasClub(), bia = Driver.signIn("bia@example.com", "senha-segura-2");
        Driver.call(bia, "/leagues/join", new JSONObject().put("clubID", bias).put("code", league.getString("code")));
        Driver.call(token, "/leagues/review", new JSONObject().put("leagueID", league.getString("leagueID")).put("clubID", bias).put("decision", "approve"));
        // One hand at a league table of Ana's club, Bia playing from her own club; both leave and the server plays it out.
        String room = Driver.call(token, "/rooms/create", new JSONObject().put("clubID", clubID).put("name", "Mesa da Liga").put("rakePercent", 10)
                .put("roomRentalAccepted", 1).put("stake", 100).put("passMode", "normal")).getString("code");
        // Each row holds a player's token and the club that player plays from.
        String[][] players = {{token, clubID}, {bia, bias}};
        for (int seat = 0; seat < 2; seat++) {
            String me = Driver.call(players[seat][0], "/lobby").getJSONObject("user").getString("id");
            // Each player first moves 10 000 from their own club to themselves, accepting a fee of
            // 5, and then sits with a 5 000 buy-in funded by that club.
            Driver.call(players[seat][0], "/clubs/transfer", new JSONObject().put("clubID", players[seat][1]).put("memberID", me).put("amount", 10000).put("transferFeeAccepted", 5));
            Driver.call(players[seat][0], "/rooms/sit", new JSONObject().put("code", room).put("seat", seat).put("buyIn", 5000).put("fundingClubID", players[seat][1]));
        }
        Driver.call(token, "/rooms/start", new JSONObject().put("code", room));
        // The bot delay is zeroed just before both players leave, so the server plays the
        // abandoned hand out without waiting.
        AppHost.server.botDelayMs = 0;
        for (String[] player : players) Driver.call(player[0], "/rooms/leave", new JSONObject().put("code", room));
        // The league screen counts the one finished hand and links to the week's closing.
        app.tap("Liga  ›").expect("1 mãos · consultar resumo").tap("Fechamento ·");
        app.expect("FECHAMENTO SEMANAL").expect("Até ").expect("Clube Ana").expect("Clube Bia").expect("Entradas: ");
        // Ending the league clears it for every club, but its closing stays listed as "Fechamento
        // anterior".
        app.back().tap("Encerrar liga").expect("Encerrar a participação de todos os clubes nesta liga?").tap("Encerrar");
        app.expect("LIGAS").expect("Fechamento anterior");
        JSONObject after = leagues(clubID);
        assertTrue(after.isNull("league"));
        assertEquals("Liga Norte", after.getJSONArray("pastClosings").getJSONObject(0).getString("leagueName"));
        // The past closing can still be opened by league name and still lists the member club.
        app.tap("Liga Norte").expect("FECHAMENTO SEMANAL").expect("Clube Bia");
    }

    @Test
    public void fundsAndSwitchesTheClubJackpot() throws Exception {
        ownerWithClub();
        // A new club's jackpot starts switched off.
        app.tap("SEU CLUBE").tap("Opções do clube e convite").tap("Jackpot do clube").expect("JACKPOT DO CLUBE").expect("Desativado");
        app.tap("Abastecer fundo").type("Quantidade de energia", "500").tap("Continuar");
        app.expect("Mover 500 energia da reserva para o fundo do jackpot?").tap("Confirmar");
        // After 500 is moved, the fund shows 500 and the reserve reads 99,5K, the reserve
        // shortened to thousands with a decimal comma.
        app.expect("500 energia").expect("Abastecimento").expect("99,5K energia");
        app.tap("Ativar jackpot").expect("Ativar o jackpot com o fundo disponível?").tap("Confirmar").expect("Ativo");
        JSONObject jackpot = Driver.call(token, "/jackpot?clubID=" + clubID);
        assertTrue(jackpot.getBoolean("enabled"));
        // The server keeps the fund in hundredths: 500 energy becomes a balance of 50000.
        assertEquals(50000, jackpot.getLong("balance"));
        app.tap("Desativar jackpot").expect("Desativar o jackpot deste clube?").tap("Confirmar").expect("Desativado");
        assertFalse(Driver.call(token, "/jackpot?clubID=" + clubID).getBoolean("enabled"));
    }

    @Test
    public void showsTheFormsChecksAndTheServersRefusals() throws Exception {
        ownerWithClub();
        // Activating with an empty fund is refused, and the jackpot stays off (checked below).
        app.tap("SEU CLUBE").tap("Opções do clube e convite").tap("Jackpot do clube").tap("Ativar jackpot").tap("Confirmar");
        app.expect("Abasteça o fundo antes de ativar o jackpot.").back();
        // Zero is refused before anything is sent. The later 200000 passes this form check but
        // exceeds the reserve, so the server refuses it after confirmation.
        app.tap("Abastecer fundo").type("Quantidade de energia", "0").tap("Continuar").expect("Informe uma quantidade válida de energia.").back();
        app.type("Quantidade de energia", "200000").tap("Continuar").tap("Confirmar").expect("Reserva do clube insuficiente.").back().back().back();
        assertFalse(Driver.call(token, "/jackpot?clubID=" + clubID).getBoolean("enabled"));
        // An empty code is stopped on screen. An unknown code reaches the server and is refused
        // there, and the club stays without a league.
        app.tap("Liga do clube").tap("Usar convite de liga").tap("Pedir entrada").expect("Informe o código do convite.").back();
        app.type("Código da liga", "999999").tap("Pedir entrada").tap("Confirmar").expect("Liga não encontrada. Confira o código.");
        assertTrue(leagues(clubID).isNull("league"));
    }
}
