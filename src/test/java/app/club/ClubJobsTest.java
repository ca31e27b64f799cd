package app.club;

import android.view.View;
import android.widget.PopupMenu;

import host.AppHost;
import host.Driver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
    private static final String PW = "senha-segura-1";
    private Driver app;
    private String ana;
    private String clubID;
    private final Map<String, String> tokens = new HashMap<>();

    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    @Test
    public void createsAClubFromTheLobbyAndOpensIt() throws Exception {
        start().register("Ana", "ana@example.com", PW);
        app.tap("Criar clube").type("Nome do clube", "A").tap("Criar").expect("Informe o nome do clube.").back();
        app.type("Nome do clube", "Clube Azul").tap("Criar").expect("SEU CLUBE");
        app.tap("Entrar no clube").expect("Clube Azul").expect("RESERVA DO CLUBE");
        assertEquals("club-detail", app.activity.screen);
        JSONObject club = call(login("ana@example.com"), "/lobby", null).getJSONArray("clubs").getJSONObject(0);
        assertEquals("Clube Azul", club.getString("name"));
        assertTrue(club.getBoolean("isOwner"));
    }

    @Test
    public void asksToJoinByCodeAndFromTheDirectory() throws Exception {
        start();
        ana = account("Ana");
        String azul = call(ana, "/clubs/create", json("name", "Clube Azul")).getString("clubID");
        String verde = call(ana, "/clubs/create", json("name", "Clube Verde")).getString("clubID");
        app.register("Bia", "bia@example.com", PW);
        app.tap("Entrar em clube com convite").type("Código do clube", "000000").tap("Pedir entrada")
                .expect("Clube não encontrado. Confira o código.").back();
        app.type("Código do clube", code(azul)).tap("Pedir entrada").expect("O dono do clube precisa aprovar sua entrada.").back();
        app.expect("Clube Azul · Aguardando").expect("SOLICITAÇÃO ENVIADA");
        app.tap("Clube Verde, ID").tap("Solicitar").expect("Solicitação enviada. Aguarde a aprovação do clube.").back();
        app.expect("Clube Verde · Aguardando");
        for (String club : new String[]{azul, verde})
            assertEquals("Bia", call(ana, "/members?clubID=" + club, null).getJSONArray("joinRequests").getJSONObject(0).getString("name"));
        app.tap("Clube Azul, ID").expect("Sua solicitação aguarda aprovação do clube.").back();
        String request = call(ana, "/members?clubID=" + verde, null).getJSONArray("joinRequests").getJSONObject(0).getString("id");
        call(ana, "/clubs/requests/review", json("clubID", verde, "joinRequestID", request, "decision", "reject"));
        app.tap("Mais opções do lobby").tap("Atualizar clubes").expect("Clube Verde · Recusado");
        app.tap("Clube Verde, ID").expect("Pedido recusado. Aguarde 24 horas para enviar outro.");
    }

    @Test
    public void ownerSeesRequestsArriveThenApprovesOneAndRejectsTheOther() throws Exception {
        ownerWithClub(false);
        join("Bia");
        join("Caio");
        app.wait(3000).tap("2 pedido(s) de entrada").expect("Bia · pedido de entrada").expect("Caio · pedido de entrada");
        app.tap("Recusar").expect("Recusar o pedido de Caio?").tap("Recusar");
        app.tap("Aprovar").expect("Aprovar o pedido de Bia?").tap("Aprovar");
        assertFalse(app.shows("pedido de entrada"));
        app.expect("Bia  ›").expect("· Membro ·");
        assertEquals("Clube Azul", call(tokens.get("Bia"), "/lobby", null).getJSONArray("clubs").getJSONObject(0).getString("name"));
        assertEquals("rejected", call(tokens.get("Caio"), "/lobby", null).getJSONArray("joinRequests").getJSONObject(0).getString("status"));
    }

    @Test
    public void memberSheetChangesRolesWithinTheLevelLimitAndSetsUpAnAgent() throws Exception {
        ownerWithClub(true, "Bia", "Caio", "Dani");
        app.tap("Membros").tap("Bia").expect("Perfil do membro").tap("Função do membro").tap("Agente")
                .expect("Bia passará a ser Agente.").tap("Confirmar").back().back();
        app.tap("Caio").tap("Função do membro").tap("Administrador").tap("Confirmar").back().back();
        app.tap("Dani").tap("Função do membro").tap("Administrador").tap("Confirmar")
                .expect("O clube atingiu o limite de gestores do nível.").back().back().back();
        assertEquals("agent", member("Bia").getString("role"));
        assertEquals("admin", member("Caio").getString("role"));
        assertEquals("member", member("Dani").getString("role"));

        app.tap("Bia").tap("Abastecer agente").type("Quantidade de energia", "200").tap("Continuar")
                .expect("Total da reserva: 210 energia.").tap("Confirmar");
        app.tap("Limite diário do agente").type("Limite diário", "50").tap("Salvar limite")
                .expect("Limite diário de 50 energia?").tap("Salvar").back();
        app.tap("Dani").tap("Agente responsável").tap("Vincular a este agente").expect("Bia será responsável por Dani.").tap("Confirmar");
        JSONObject wallet = call(tokens.get("Bia"), "/clubs/agents?clubID=" + clubID, null);
        assertEquals(20000, wallet.getLong("balance"));
        assertEquals(5000, wallet.getLong("dailyLimit"));
        assertEquals("Dani", wallet.getJSONArray("members").getJSONObject(0).getString("name"));
        app.back().back().tap("Dani").tap("Agente responsável").tap("Sem agente").expect("Dani ficará sem agente responsável.").tap("Confirmar");
        assertEquals(0, call(tokens.get("Bia"), "/clubs/agents?clubID=" + clubID, null).getJSONArray("members").length());
    }

    @Test
    public void counterSearchesAndFiltersMembers() throws Exception {
        ownerWithClub(true, "Bia", "Caio");
        app.tap("Contador").type("Buscar nick ou ID", "cai").expect("1 de 3 membros").expect("Caio");
        assertFalse(app.shows("Bia"));
        app.type("Buscar nick ou ID", member("Bia").getString("playerID")).expect("1 de 3 membros").expect("Bia");
        app.type("Buscar nick ou ID", "").expect("3 membros");
        // Every account here confirmed its e-mail, so all count as verified.
        filter(2).expect("0 de 3 membros").expect("Nenhum membro encontrado");
        filter(1).expect("3 membros");
    }

    @Test
    public void counterSendsAndReclaimsEnergyForOneOrManyWithTheFee() throws Exception {
        ownerWithClub(true, "Bia", "Caio");
        app.tap("Contador").tap("Bia").tap("Enviar energia →").type("0,00", "100").expect("105")
                .tap("Revisar envio").expect("Débito total da reserva: 105 energia.").tap("Confirmar");
        app.expect("99.895 energia");
        assertEquals(10000, member("Bia").getLong("balance"));
        app.tap("Caio").expect("2 JOGADORES SELECIONADOS").tap("Enviar energia →").type("0,00", "10")
                .tap("Revisar envio").expect("Débito total da reserva: 21 energia.").tap("Confirmar");
        assertEquals(11000, member("Bia").getLong("balance"));
        assertEquals(1000, member("Caio").getLong("balance"));

        app.tap("Recolher").type("0,00", "20").expect("Um ou mais jogadores não têm essa energia disponível na carteira.");
        assertFalse(app.find("Revisar recolhimento").isEnabled());
        app.type("0,00", "4").tap("Revisar recolhimento").expect("A reserva recebe: 7,60 energia.").tap("Confirmar");
        app.expect("99.881,60 energia");
        assertEquals(10600, member("Bia").getLong("balance"));
        assertEquals(600, member("Caio").getLong("balance"));
        assertEquals(9988160, call(ana, "/lobby", null).getJSONArray("clubs").getJSONObject(0).getLong("bank"));
    }

    @Test
    public void transfersHistoryLoadsMorePages() throws Exception {
        ownerWithClub(true, "Bia", "Caio");
        JSONArray both = new JSONArray().put(member("Bia").getString("id")).put(member("Caio").getString("id"));
        for (int i = 0; i < 11; i++)
            call(ana, "/clubs/transfer-batch", json("clubID", clubID, "amount", 100, "transferFeeAccepted", 5, "memberIDs", both));
        app.tap("Contador").tap("Histórico de envios").expect("22 movimentos registrados");
        assertEquals(20, count("Por Ana"));
        app.tap("CARREGAR MAIS");
        assertEquals(22, count("Por Ana"));
        assertFalse(app.shows("CARREGAR MAIS"));
    }

    @Test
    public void agentWalletSendsToItsPlayersWithinTheLimitAndReturnsToTheReserve() throws Exception {
        start().register("Bia", "bia@example.com", PW);
        ana = account("Ana");
        String caio = account("Caio");
        JSONObject club = call(ana, "/clubs/create", json("name", "Clube Azul"));
        clubID = club.getString("clubID");
        for (String token : new String[]{login("bia@example.com"), caio}) call(token, "/clubs/join", json("code", club.getString("code")));
        approveAll();
        String bia = member("Bia").getString("id");
        call(ana, "/clubs/member-role", json("clubID", clubID, "memberID", bia, "role", "agent"));
        call(ana, "/clubs/agents/assign", json("clubID", clubID, "memberID", member("Caio").getString("id"), "agentID", bia));
        call(ana, "/clubs/agents/fund", json("clubID", clubID, "agentID", bia, "amount", 10000, "transferFeeAccepted", 5));
        call(ana, "/clubs/agents/limit", json("clubID", clubID, "agentID", bia, "dailyLimit", 5000));

        app.tap("Mais opções do lobby").tap("Atualizar clubes").tap("Entrar no clube");
        app.tap("Opções do clube e convite").tap("Carteira do agente").expect("100 energia").expect("0 · limite 50");
        app.tap("Caio").type("Quantidade de energia", "0").tap("Continuar").expect("Informe uma quantidade válida acima de zero.").back();
        app.type("Quantidade de energia", "30").tap("Continuar")
                .expect("Taxa: 1,50 energia. A taxa sai da reserva do clube.").tap("Confirmar");
        assertEquals(3000, member("Caio").getLong("balance"));
        app.tap("Caio").type("Quantidade de energia", "30").tap("Continuar").tap("Confirmar")
                .expect("Limite diário de envio atingido.").back().back();
        app.tap("Devolver à reserva").type("Quantidade de energia", "20").tap("Continuar")
                .expect("A reserva receberá 19 energia.").tap("Confirmar");
        JSONObject wallet = call(login("bia@example.com"), "/clubs/agents?clubID=" + clubID, null);
        assertEquals(5000, wallet.getLong("balance"));
        assertEquals(3000, wallet.getLong("sentToday"));
        assertEquals(3000, member("Caio").getLong("balance"));
    }

    @Test
    public void createsListsFiltersAndOpensATable() throws Exception {
        ownerWithClub(false);
        app.tap("Criar mesa").tap("Criar mesa").expect("Informe um nome para a mesa.").back();
        app.type("Nome da mesa", "Mesa Um").type("Energia por passe", "11").tap("Criar mesa")
                .expect("Informe energia por passe acima de 0 até 10.").back();
        app.type("Energia por passe", "3").tap("Criar mesa").expect("Primeira mesa grátis").expect("Energia por passe: 3 energia.").tap("Criar");
        app.expect("MESAS · 1").expect("Mesa Um").expect("Passe · taxa 5% · 0/4");
        JSONObject room = call(ana, "/lobby", null).getJSONArray("rooms").getJSONObject(0);
        assertEquals(300, room.getLong("stake"));
        app.tap("PONTOS").expect("Nenhuma mesa de pontos criada").tap("TODAS").tap("Mesa Um");
        assertEquals("table", app.activity.screen);
    }

    @Test
    public void ownerRenewsAndArchivesATableAndPaysForTheNextOne() throws Exception {
        ownerWithClub(false);
        app.tap("Criar mesa").type("Nome da mesa", "Mesa Um").tap("Criar mesa").tap("Criar").expect("20 na sua carteira");
        longPress("Mesa Um").tap("Renovar mesa").expect("Usar 1 diamante").tap("Renovar").expect("19 na sua carteira");
        longPress("Mesa Um").tap("Fechar mesa").expect("Esta mesa deixará de receber jogadores.").tap("Fechar mesa");
        app.expect("Nenhuma mesa neste filtro");
        assertEquals(0, call(ana, "/lobby", null).getJSONArray("rooms").length());
        app.tap("Criar mesa").type("Nome da mesa", "Mesa Dois").tap("Criar mesa").expect("Nova mesa: 1 diamante").tap("Criar");
        app.expect("Mesa Dois").expect("18 na sua carteira");
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app with its window focused, as on a device, so that the club screen polls. */
    private Driver start() throws Exception {
        app = new Driver(AppHost.launch().windowFocusChanged(true).get());
        return app;
    }

    /** Ana signs up in the app and creates Clube Azul; the named players ask to join (approved if said); the club opens. */
    private void ownerWithClub(boolean approve, String... names) throws Exception {
        start().register("Ana", "ana@example.com", PW).tap("Criar clube").type("Nome do clube", "Clube Azul").tap("Criar");
        ana = login("ana@example.com");
        clubID = call(ana, "/lobby", null).getJSONArray("clubs").getJSONObject(0).getString("id");
        for (String name : names) join(name);
        if (approve) approveAll();
        app.tap("Entrar no clube");
    }

    private void join(String name) throws Exception {
        tokens.put(name, account(name));
        call(tokens.get(name), "/clubs/join", json("code", code(clubID)));
    }

    private void approveAll() throws Exception {
        JSONArray requests = call(ana, "/members?clubID=" + clubID, null).getJSONArray("joinRequests");
        for (int i = 0; i < requests.length(); i++)
            call(ana, "/clubs/requests/review", json("clubID", clubID, "joinRequestID", requests.getJSONObject(i).getString("id"), "decision", "approve"));
    }

    private String code(String club) throws Exception {
        JSONArray directory = call(ana, "/lobby", null).getJSONArray("clubDirectory");
        for (int i = 0; i < directory.length(); i++)
            if (club.equals(directory.getJSONObject(i).getString("id"))) return directory.getJSONObject(i).getString("code");
        throw new AssertionError("no club " + club);
    }

    private JSONObject member(String name) throws Exception {
        JSONArray members = call(ana, "/members?clubID=" + clubID, null).getJSONArray("members");
        for (int i = 0; i < members.length(); i++)
            if (name.equals(members.getJSONObject(i).getString("name"))) return members.getJSONObject(i);
        throw new AssertionError("no member " + name);
    }

    private Driver filter(int option) {
        app.tap("Filtrar membros");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(option, 0);
        return app.settle();
    }

    private Driver longPress(String text) {
        View view = app.find(text);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        return app.settle();
    }

    private int count(String text) {
        int count = 0;
        for (String shown : app.texts()) if (shown.contains(text)) count++;
        return count;
    }

    private static String login(String email) throws Exception {
        return call(null, "/auth/login/native", json("email", email, "password", PW)).getString("token");
    }

    /** Signs a player up at the server, as another device would, and returns the session token. */
    private static String account(String name) throws Exception {
        String email = name.toLowerCase() + "@example.com";
        JSONObject challenge = call(null, "/auth/register/native", json("name", name, "email", email, "password", PW));
        return call(null, "/auth/challenge/native", json("challengeID", challenge.getString("challengeID"),
                "code", AppHost.server.lastCode(email))).getString("token");
    }

    /** POSTs the body (GETs without one) to the stand-in server; an error reply fails the test. */
    private static JSONObject call(String token, String path, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server.port() + path).openConnection();
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
        JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(path + ": " + reply, status < 400);
        return reply;
    }

    private static JSONObject json(Object... pairs) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) object.put((String) pairs[i], pairs[i + 1]);
        return object;
    }
}
