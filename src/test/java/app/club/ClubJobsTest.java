/*
 * Checks the club flows by driving the app under Robolectric against an in-process server. The
 * flows covered are creating and joining clubs, reviewing join requests, member roles and agent
 * wallets, the counter's search, filter, sends and reclaims, transfer history, and table creation
 * and upkeep. Each test builds its state two ways: through the UI with the Driver in app, and
 * directly through Driver.call with Ana's separate session token. That token is also used to read
 * server state for the assertions. start or ownerWithClub must run first, because join, code and
 * member read the ana and clubID fields they fill.
 */
package app.club;

import android.view.View;
import android.widget.PopupMenu;

import host.AppHost;
import host.Driver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Clubs, first half: create and join a club, the club screen's tables, members and counter tabs. */
@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {
    /**
     * Password shared by every account registered through the app, so later signIn calls can open
     * a second session for the same user.
     */
    private static final String PW = "senha-segura-1";
    private Driver app;
    /**
     * Ana's server session token, distinct from the app's own session; the helpers that query the
     * server as owner depend on it being set first.
     */
    private String ana;
    private String clubID;
    /**
     * Session tokens of the joining players, keyed by the display name passed to join, used to
     * read the server as that player.
     */
    private final Map<String, String> tokens = new HashMap<>();

    /**
     * The server is a static shared by all tests, so it is stopped after each one to keep state
     * from leaking into the next test.
     */
    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    @Test
    public void createsAClubFromTheLobbyAndOpensIt() throws Exception {
        start().register("Ana", "ana@example.com", PW);
        // A one-letter name is refused with a validation message, and back dismisses that message
        // before the real name is typed into the same field.
        app.tap("Criar clube").type("Nome do clube", "A").tap("Criar").expect("Informe o nome do clube.").back();
        app.type("Nome do clube", "Clube Azul").tap("Criar").expect("SEU CLUBE");
        app.tap("Entrar no clube").expect("Clube Azul").expect("RESERVA DO CLUBE");
        assertEquals("club-detail", app.activity.screen);
        // Uses a fresh server session for Ana rather than the app's, so the check reads what the
        // server stored, not what the screen shows.
        JSONObject club = Driver.call(Driver.signIn("ana@example.com", PW), "/lobby").getJSONArray("clubs").getJSONObject(0);
        assertEquals("Clube Azul", club.getString("name"));
        assertTrue(club.getBoolean("isOwner"));
    }

    @Test
    public void asksToJoinByCodeAndFromTheDirectory() throws Exception {
        start();
        ana = Driver.account("Ana", "ana@example.com");
        // Both clubs are created server-side under Ana before Bia registers, so Bia sees them in
        // the directory and can ask to join by code or from the list.
        String azul = Driver.call(ana, "/clubs/create", "name", "Clube Azul").getString("clubID");
        String verde = Driver.call(ana, "/clubs/create", "name", "Clube Verde").getString("clubID");
        app.register("Bia", "bia@example.com", PW);
        app.tap("Entrar em clube com convite").type("Código do clube", "000000").tap("Pedir entrada")
                .expect("Clube não encontrado. Confira o código.").back();
        // code looks the club up in Ana's lobby directory, which is why ana must be assigned
        // before this call.
        app.type("Código do clube", code(azul)).tap("Pedir entrada").expect("O dono do clube precisa aprovar sua entrada.").back();
        app.expect("Clube Azul · Aguardando").expect("SOLICITAÇÃO ENVIADA");
        app.tap("Clube Verde, ID").tap("Solicitar").expect("Solicitação enviada. Aguarde a aprovação do clube.").back();
        app.expect("Clube Verde · Aguardando");
        // Each club should hold exactly one pending request, Bia's, as the first entry of
        // joinRequests.
        for (String club : new String[]{azul, verde})
            assertEquals("Bia", Driver.call(ana, "/members?clubID=" + club).getJSONArray("joinRequests").getJSONObject(0).getString("name"));
        app.tap("Clube Azul, ID").expect("Sua solicitação aguarda aprovação do clube.").back();
        String request = Driver.call(ana, "/members?clubID=" + verde).getJSONArray("joinRequests").getJSONObject(0).getString("id");
        // The rejection is made on the server, so the app only learns of it after the lobby
        // refresh on the next line.
        Driver.call(ana, "/clubs/requests/review", "clubID", verde, "joinRequestID", request, "decision", "reject");
        app.tap("Mais opções do lobby").tap("Atualizar clubes").expect("Clube Verde · Recusado");
        // A rejected request shows a 24-hour wait before a new one can be sent, unlike the pending
        // one opened above.
        app.tap("Clube Verde, ID").expect("Pedido recusado. Aguarde 24 horas para enviar outro.");
    }

    @Test
    public void ownerSeesRequestsArriveThenApprovesOneAndRejectsTheOther() throws Exception {
        ownerWithClub(false);
        join("Bia");
        join("Caio");
        // The three-second wait lets the focused club screen poll and pick up the two requests
        // that arrived through the server after it opened.
        app.wait(3000).tap("2 pedido(s) de entrada").expect("Bia · pedido de entrada").expect("Caio · pedido de entrada");
        // The confirmation text checks which request each button belongs to: the first Recusar
        // tapped opens Caio's dialog and the second Recusar confirms it.
        app.tap("Recusar").expect("Recusar o pedido de Caio?").tap("Recusar");
        app.tap("Aprovar").expect("Aprovar o pedido de Bia?").tap("Aprovar");
        // After both decisions no join-request row remains; Bia is then listed as a member.
        assertFalse(app.shows("pedido de entrada"));
        app.expect("Bia  ›").expect("· Membro ·");
        assertEquals("Clube Azul", Driver.call(tokens.get("Bia"), "/lobby").getJSONArray("clubs").getJSONObject(0).getString("name"));
        // A rejected request stays in the player's lobby with status rejected, while the approved
        // one turns into a club entry.
        assertEquals("rejected", Driver.call(tokens.get("Caio"), "/lobby").getJSONArray("joinRequests").getJSONObject(0).getString("status"));
    }

    @Test
    public void memberSheetChangesRolesWithinTheLevelLimitAndSetsUpAnAgent() throws Exception {
        // All three players are approved before the club opens, so the Membros tab already lists
        // them.
        ownerWithClub(true, "Bia", "Caio", "Dani");
        app.tap("Membros").tap("Bia").expect("Perfil do membro").tap("Função do membro").tap("Agente")
                .expect("Bia passará a ser Agente.").tap("Confirmar").back().back();
        app.tap("Caio").tap("Função do membro").tap("Administrador").tap("Confirmar").back().back();
        // Caio took the last manager slot the club's level allows, so making Dani admin is refused
        // and her role stays member, as checked below.
        app.tap("Dani").tap("Função do membro").tap("Administrador").tap("Confirmar")
                .expect("O clube atingiu o limite de gestores do nível.").back().back().back();
        assertEquals("agent", member("Bia").getString("role"));
        assertEquals("admin", member("Caio").getString("role"));
        assertEquals("member", member("Dani").getString("role"));

        // Funding adds a 5% fee charged to the reserve: 200 energy sent costs 210 in total.
        app.tap("Bia").tap("Abastecer agente").type("Quantidade de energia", "200").tap("Continuar")
                .expect("Total da reserva: 210 energia.").tap("Confirmar");
        app.tap("Limite diário do agente").type("Limite diário", "50").tap("Salvar limite")
                .expect("Limite diário de 50 energia?").tap("Salvar").back();
        app.tap("Dani").tap("Agente responsável").tap("Vincular a este agente").expect("Bia será responsável por Dani.").tap("Confirmar");
        // The wallet is read as Bia, the agent. The server stores energy in hundredths, so 200
        // energy is 20000 and a 50 daily limit is 5000.
        JSONObject wallet = Driver.call(tokens.get("Bia"), "/clubs/agents?clubID=" + clubID);
        assertEquals(20000, wallet.getLong("balance"));
        assertEquals(5000, wallet.getLong("dailyLimit"));
        assertEquals("Dani", wallet.getJSONArray("members").getJSONObject(0).getString("name"));
        // Returns to the member list and unlinks Dani, after which the agent's member list is
        // empty.
        app.back().back().tap("Dani").tap("Agente responsável").tap("Sem agente").expect("Dani ficará sem agente responsável.").tap("Confirmar");
        assertEquals(0, Driver.call(tokens.get("Bia"), "/clubs/agents?clubID=" + clubID).getJSONArray("members").length());
    }

    @Test
    public void counterSearchesAndFiltersMembers() throws Exception {
        ownerWithClub(true, "Bia", "Caio");
        // The three members are Ana, Bia and Caio; the search cai matches only Caio, so the count
        // reads 1 de 3.
        app.tap("Contador").type("Buscar nick ou ID", "cai").expect("1 de 3 membros").expect("Caio");
        assertFalse(app.shows("Bia"));
        // Search also matches the player ID read from the server, not only the nick.
        app.type("Buscar nick ou ID", member("Bia").getString("playerID")).expect("1 de 3 membros").expect("Bia");
        // Clearing the search drops the "x de" prefix and shows the plain total.
        app.type("Buscar nick ou ID", "").expect("3 membros");
        // Every account here confirmed its e-mail, so all count as verified.
        filter(2).expect("0 de 3 membros").expect("Nenhum membro encontrado");
        filter(1).expect("3 membros");
    }

    @Test
    public void counterSendsAndReclaimsEnergyForOneOrManyWithTheFee() throws Exception {
        ownerWithClub(true, "Bia", "Caio");
        // The amount field is found by its hint 0,00. Sending 100 shows a total of 105, because a
        // 5% fee is added and debited from the reserve.
        app.tap("Contador").tap("Bia").tap("Enviar energia →").type("0,00", "100").expect("105")
                .tap("Revisar envio").expect("Débito total da reserva: 105 energia.").tap("Confirmar");
        // The reserve started at 100.000 energy, so after the 105 debit it shows 99.895.
        app.expect("99.895 energia");
        assertEquals(10000, member("Bia").getLong("balance"));
        // Bia stays selected from the previous send, so tapping Caio selects two players; 10 each
        // plus a 1 fee on each gives a total debit of 21.
        app.tap("Caio").expect("2 JOGADORES SELECIONADOS").tap("Enviar energia →").type("0,00", "10")
                .tap("Revisar envio").expect("Débito total da reserva: 21 energia.").tap("Confirmar");
        assertEquals(11000, member("Bia").getLong("balance"));
        assertEquals(1000, member("Caio").getLong("balance"));

        // Neither player holds 20, since Caio has 10, so the review button stays disabled.
        app.tap("Recolher").type("0,00", "20").expect("Um ou mais jogadores não têm essa energia disponível na carteira.");
        assertFalse(app.find("Revisar recolhimento").isEnabled());
        // Reclaiming 4 from each of the two gives 8, less a 5% fee of 0,40, so the reserve
        // receives 7,60.
        app.type("0,00", "4").tap("Revisar recolhimento").expect("A reserva recebe: 7,60 energia.").tap("Confirmar");
        // 100.000 - 105 - 21 + 7,60 = 99.881,60, which the server stores in hundredths as 9988160.
        app.expect("99.881,60 energia");
        assertEquals(10600, member("Bia").getLong("balance"));
        assertEquals(600, member("Caio").getLong("balance"));
        assertEquals(9988160, Driver.call(ana, "/lobby").getJSONArray("clubs").getJSONObject(0).getLong("bank"));
    }

    @Test
    public void transfersHistoryLoadsMorePages() throws Exception {
        ownerWithClub(true, "Bia", "Caio");
        JSONArray both = new JSONArray().put(member("Bia").getString("id")).put(member("Caio").getString("id"));
        // Eleven batches to two members each record 22 movements, which is more than the first
        // history page holds.
        for (int i = 0; i < 11; i++)
            Driver.call(ana, "/clubs/transfer-batch", "clubID", clubID, "amount", 100, "transferFeeAccepted", 5, "memberIDs", both);
        app.tap("Contador").tap("Histórico de envios").expect("22 movimentos registrados");
        // The first page shows 20 entries; the next tap loads the remaining 2, after which no
        // further page button is offered.
        assertEquals(20, count("Por Ana"));
        app.tap("CARREGAR MAIS");
        assertEquals(22, count("Por Ana"));
        assertFalse(app.shows("CARREGAR MAIS"));
    }

    @Test
    public void agentWalletSendsToItsPlayersWithinTheLimitAndReturnsToTheReserve() throws Exception {
        // Bia registers in the app, while Ana, Caio and the club are made on the server. The app
        // is later on Bia's side as agent.
        start().register("Bia", "bia@example.com", PW);
        ana = Driver.account("Ana", "ana@example.com");
        String caio = Driver.account("Caio", "caio@example.com");
        JSONObject club = Driver.call(ana, "/clubs/create", "name", "Clube Azul");
        clubID = club.getString("clubID");
        // Bia joins with a session signed in for this call, because the app holds her other
        // session.
        for (String token : new String[]{Driver.signIn("bia@example.com", PW), caio}) Driver.call(token, "/clubs/join", "code", club.getString("code"));
        // Approves both pending requests, so member can find Bia and Caio.
        approveAll();
        String bia = member("Bia").getString("id");
        Driver.call(ana, "/clubs/member-role", "clubID", clubID, "memberID", bia, "role", "agent");
        Driver.call(ana, "/clubs/agents/assign", "clubID", clubID, "memberID", member("Caio").getString("id"), "agentID", bia);
        // Funds Bia's agent wallet with 100 energy, stored as 10000, and sets a daily limit of 50,
        // stored as 5000.
        Driver.call(ana, "/clubs/agents/fund", "clubID", clubID, "agentID", bia, "amount", 10000, "transferFeeAccepted", 5);
        Driver.call(ana, "/clubs/agents/limit", "clubID", clubID, "agentID", bia, "dailyLimit", 5000);

        // The lobby is refreshed because the club was set up on the server after Bia's app had
        // loaded it.
        app.tap("Mais opções do lobby").tap("Atualizar clubes").tap("Entrar no clube");
        app.tap("Opções do clube e convite").tap("Carteira do agente").expect("100 energia").expect("0 · limite 50");
        // A zero amount is refused before any confirmation.
        app.tap("Caio").type("Quantidade de energia", "0").tap("Continuar").expect("Informe uma quantidade válida acima de zero.").back();
        // Sending 30 shows a fee of 1,50 (5% of 30), paid by the club reserve, not the agent
        // wallet.
        app.type("Quantidade de energia", "30").tap("Continuar")
                .expect("Taxa: 1,50 energia. A taxa sai da reserva do clube.").tap("Confirmar");
        assertEquals(3000, member("Caio").getLong("balance"));
        // A second 30 would take today's sends to 60, above the limit of 50, so the server refuses
        // it and Caio keeps 3000.
        app.tap("Caio").type("Quantidade de energia", "30").tap("Continuar").tap("Confirmar")
                .expect("Limite diário de envio atingido.").back().back();
        // Returning 20 to the reserve yields 19 after the 5% fee.
        app.tap("Devolver à reserva").type("Quantidade de energia", "20").tap("Continuar")
                .expect("A reserva receberá 19 energia.").tap("Confirmar");
        JSONObject wallet = Driver.call(Driver.signIn("bia@example.com", PW), "/clubs/agents?clubID=" + clubID);
        // The agent balance is 10000 - 3000 sent - 2000 returned = 5000, and only the accepted
        // send counts toward sentToday.
        assertEquals(5000, wallet.getLong("balance"));
        assertEquals(3000, wallet.getLong("sentToday"));
        assertEquals(3000, member("Caio").getLong("balance"));
    }

    @Test
    public void createsListsFiltersAndOpensATable() throws Exception {
        ownerWithClub(false);
        // Submitting with no name shows the name error; back closes it and the same form keeps the
        // later input.
        app.tap("Criar mesa").tap("Criar mesa").expect("Informe um nome para a mesa.").back();
        // 11 is above the allowed 0 to 10 range for energy per pass.
        app.type("Nome da mesa", "Mesa Um").type("Energia por passe", "11").tap("Criar mesa")
                .expect("Informe energia por passe acima de 0 até 10.").back();
        // The club's first table is free; the confirmation shows the per-pass energy before Criar.
        app.type("Energia por passe", "3").tap("Criar mesa").expect("Primeira mesa grátis").expect("Energia por passe: 3 energia.").tap("Criar");
        app.expect("MESAS · 1").expect("Mesa Um").expect("Passe · taxa 5% · 0/4");
        JSONObject room = Driver.call(ana, "/lobby").getJSONArray("rooms").getJSONObject(0);
        // 3 energy per pass is stored as a stake of 300 hundredths.
        assertEquals(300, room.getLong("stake"));
        // The PONTOS filter is empty, since the table is a pass table, and TODAS lists it again
        // before it is opened.
        app.tap("PONTOS").expect("Nenhuma mesa de pontos criada").tap("TODAS").tap("Mesa Um");
        assertEquals("table", app.activity.screen);
    }

    @Test
    public void ownerRenewsAndArchivesATableAndPaysForTheNextOne() throws Exception {
        ownerWithClub(false);
        // The first table is free, so Ana's diamonds stay at 20.
        app.tap("Criar mesa").type("Nome da mesa", "Mesa Um").tap("Criar mesa").tap("Criar").expect("20 na sua carteira");
        // Renewing a table spends 1 diamond, which leaves 19.
        longPress("Mesa Um").tap("Renovar mesa").expect("Usar 1 diamante").tap("Renovar").expect("19 na sua carteira");
        longPress("Mesa Um").tap("Fechar mesa").expect("Esta mesa deixará de receber jogadores.").tap("Fechar mesa");
        app.expect("Nenhuma mesa neste filtro");
        // A closed table leaves the lobby's room list entirely, not only the screen.
        assertEquals(0, Driver.call(ana, "/lobby").getJSONArray("rooms").length());
        // Since the free first table is used up, the next one costs 1 diamond, which leaves 18.
        app.tap("Criar mesa").type("Nome da mesa", "Mesa Dois").tap("Criar mesa").expect("Nova mesa: 1 diamante").tap("Criar");
        app.expect("Mesa Dois").expect("18 na sua carteira");
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app with its window focused, as on a device, so that the club screen polls. */
    private Driver start() throws Exception {
        // Reporting window focus makes the club screen poll, which lets tests such as the
        // join-request one see server-side changes while the screen is open.
        app = new Driver(AppHost.launch().windowFocusChanged(true).get());
        return app;
    }

    /** Ana signs up in the app and creates Clube Azul; the named players ask to join (approved if said); the club opens. */
    private void ownerWithClub(boolean approve, String... names) throws Exception {
        // The club is created through the app, so Ana's app session owns it. A second session is
        // then signed in for server calls, and the new club's id is read from its lobby.
        start().register("Ana", "ana@example.com", PW).tap("Criar clube").type("Nome do clube", "Clube Azul").tap("Criar");
        ana = Driver.signIn("ana@example.com", PW);
        clubID = Driver.call(ana, "/lobby").getJSONArray("clubs").getJSONObject(0).getString("id");
        // Each named player gets an account and a pending request; approving is optional so tests
        // can watch requests arrive.
        for (String name : names) join(name);
        if (approve) approveAll();
        // The club is opened last, so the screen loads with the members or requests already in
        // place.
        app.tap("Entrar no clube");
    }

    private void join(String name) throws Exception {
        // The e-mail is derived from the name, so each name may be joined only once per test.
        tokens.put(name, Driver.account(name, name.toLowerCase() + "@example.com"));
        Driver.call(tokens.get(name), "/clubs/join", "code", code(clubID));
    }

    private void approveAll() throws Exception {
        // Approves every pending request in order, as Ana.
        JSONArray requests = Driver.call(ana, "/members?clubID=" + clubID).getJSONArray("joinRequests");
        for (int i = 0; i < requests.length(); i++)
            Driver.call(ana, "/clubs/requests/review", "clubID", clubID, "joinRequestID", requests.getJSONObject(i).getString("id"), "decision", "approve");
    }

    /**
     * Finds the invite code of a club by id in Ana's lobby directory; it fails the test with an
     * AssertionError if the club is not listed.
     */
    private String code(String club) throws Exception {
        JSONArray directory = Driver.call(ana, "/lobby").getJSONArray("clubDirectory");
        for (int i = 0; i < directory.length(); i++)
            if (club.equals(directory.getJSONObject(i).getString("id"))) return directory.getJSONObject(i).getString("code");
        throw new AssertionError("no club " + club);
    }

    /**
     * Returns the first member whose name matches exactly, as seen by Ana; a missing name fails
     * the test.
     */
    private JSONObject member(String name) throws Exception {
        JSONArray members = Driver.call(ana, "/members?clubID=" + clubID).getJSONArray("members");
        for (int i = 0; i < members.length(); i++)
            if (name.equals(members.getJSONObject(i).getString("name"))) return members.getJSONObject(i);
        throw new AssertionError("no member " + name);
    }

    /**
     * Opens the filter menu through the app, then selects the item with the given id on the most
     * recent popup Robolectric recorded, and lets the UI settle.
     */
    private Driver filter(int option) {
        app.tap("Filtrar membros");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(option, 0);
        return app.settle();
    }

    private Driver longPress(String text) {
        // The matched view is often a text inside the row, so the loop climbs to the nearest
        // ancestor that accepts a long click.
        View view = app.find(text);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        return app.settle();
    }

    /**
     * Counts shown texts containing the substring, so one text mentioning it counts once however
     * often it repeats.
     */
    private int count(String text) {
        int count = 0;
        for (String shown : app.texts()) if (shown.contains(text)) count++;
        return count;
    }
}
