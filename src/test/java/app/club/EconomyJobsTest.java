/*
 * Exercises the rewards dialog and related lobby screens under Robolectric: daily bonus, VIP
 * purchase, shop and backpack items, and missions. Each test registers Ana through the app, then
 * uses server calls with the app's own token to create the resources a user would otherwise earn
 * and to read back the stored economy. Diamonds come from giveDiamonds, which makes a donor club
 * the user joins. Hands needed for missions are played out on the server by playThreeHands with
 * turn and bot delays set to zero, so they finish while the loop polls.
 */
package app.club;

import host.AppHost;
import host.Driver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rewards dialog (EconomyScreen) on each tab, opened from the lobby as a user does. */
@RunWith(RobolectricTestRunner.class)
public class EconomyJobsTest {
    /**
     * The server is a static shared by all tests, so it is stopped after each one.
     */
    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    public static Driver signedIn() throws Exception {
        return Driver.start().register("Ana", "ana@example.com", "senha-segura-1");
    }

    static JSONObject economy(Driver app) throws Exception {
        // Reads the economy with the app's own token, so the values match the user the screen
        // shows.
        return Driver.call(app.token(), "/economy");
    }

    /** Another player's club, which the app's user joins; its owner then sends diamonds to the user. */
    static String giveDiamonds(Driver app, int amount) throws Exception {
        return giveDiamonds(app, amount, "Bia");
    }

    static String giveDiamonds(Driver app, int amount, String donorName) throws Exception {
        // The donor's e-mail is derived from the name, so each donor name can be used only once
        // per test.
        String donor = Driver.account(donorName, donorName.toLowerCase() + "@example.com");
        JSONObject club = Driver.call(donor, "/clubs/create", "name", "Clube da " + donorName);
        String id = club.getString("clubID");
        Driver.call(app.token(), "/clubs/join", "code", club.getString("code"));
        // The user's request is the only one in the new club, so the first entry is the one to
        // approve.
        String request = Driver.call(donor, "/members?clubID=" + id).getJSONArray("joinRequests").getJSONObject(0).getString("id");
        Driver.call(donor, "/clubs/requests/review", "clubID", id, "joinRequestID", request, "decision", "approve");
        String me = Driver.call(app.token(), "/lobby").getJSONObject("user").getString("id");
        // Diamonds can be sent only to a member, which is why the join is approved first.
        Driver.call(donor, "/clubs/diamonds/send", "clubID", id, "amount", amount, "memberID", me);
        return id;
    }

    /** Plays a hand at the table on the server until it ends, the user's turns running out at once. */
    public static void playOut(Driver app, String code, boolean start) throws Exception {
        if (start) Driver.call(app.token(), "/rooms/start", "code", code);
        // Polls the room every 100 ms while its phase is playing, for at most 100 tries (about ten
        // seconds), then returns even if the hand is still going.
        for (int i = 0; i < 100 && "playing".equals(Driver.call(app.token(), "/room?code=" + code).optString("phase")); i++)
            Thread.sleep(100);
    }

    /** Creates the user's club, gives the user energy there and starts a club tournament against a bot; returns its table. */
    static String startTournament(Driver app) throws Exception {
        String token = app.token();
        String me = Driver.call(token, "/lobby").getJSONObject("user").getString("id");
        String club = Driver.call(token, "/clubs/create", "name", "Clube da Ana").getString("clubID");
        // Gives the user 10 energy, stored as 1000, enough for the entry of 100 (1 energy).
        Driver.call(token, "/clubs/transfer", "clubID", club, "amount", 1000, "transferFeeAccepted", 5, "memberID", me);
        String tournament = Driver.call(token, "/tournaments/create", "clubID", club, "name", "Copa da Ana", "entry", 100,
                "maxPlayers", 2, "prizes", new org.json.JSONArray("[300, 200, 100]")).getString("tournamentID");
        Driver.call(token, "/tournaments/join", "tournamentID", tournament, "fundingClubID", club);
        // One bot fills the second of the two seats so the tournament can start.
        Driver.call(token, "/tournaments/bots", "tournamentID", tournament, "count", 1, "startingBalance", 100);
        Driver.call(token, "/tournaments/start", "tournamentID", tournament);
        // Tournament tables are found through my-tables, taking the first, which is the only one
        // the user has.
        return Driver.call(token, "/my-tables").getJSONArray("tables").getJSONObject(0).getString("code");
    }

    /** Plays the tournament hand and two World hands, so that "Jogue 3 mãos" and "Jogue um torneio" are done (50 ★). */
    static void playThreeHands(Driver app) throws Exception {
        // Zero turn time makes the user's turns expire at once, and zero bot delay lets the bots
        // move immediately, so each hand ends within playOut's polling.
        AppHost.server.turnSeconds = 0;
        AppHost.server.botDelayMs = 0;
        playOut(app, startTournament(app), false);
        // World energy is claimed before joining the bronze tier; the request id tags the claim.
        Driver.call(app.token(), "/world/claim", "requestID", "claim-1");
        String world = Driver.call(app.token(), "/world/join", "tierID", "bronze").getString("code");
        // The second playOut on the same code starts a new hand at the same table, making two
        // World hands in total.
        playOut(app, world, true);
        playOut(app, world, true);
    }

    @Test
    public void dailyBonusIsClaimedOnceAndCreditsTheWallet() throws Exception {
        Driver app = signedIn();
        app.tap("BÔNUS").expect("1º DIA ✦").expect("GRANDE FINAL").tap("RECEBER BÔNUS");
        // The server stores energy in hundredths, so the 5 energy received appears as 500 gold
        // below.
        app.expect("Recebido: +5 energia").expect("1º DIA ✓").expect("AGUARDE");
        assertFalse(app.find("AGUARDE").isEnabled());
        assertEquals(500, economy(app).getLong("gold"));
        assertFalse(economy(app).getJSONObject("daily").getBoolean("canClaim"));
        // find checks that the lobby now shows the updated World energy after the dialog closes.
        app.back().find("Energia do Mundo: 5.");
    }

    @Test
    public void dailyBonusClaimedElsewhereShowsTheServersRefusal() throws Exception {
        Driver app = signedIn();
        app.tap("BÔNUS");
        // Claims on the server with a different request id while the dialog is open, so the app's
        // tap reaches a server that already paid out today.
        Driver.call(app.token(), "/economy/daily", "requestID", "other-device");
        app.tap("RECEBER BÔNUS").expect("Você já recebeu a recompensa de hoje.").expect("AGUARDE");
        assertFalse(app.shows("Recebido:"));
        // Only the one server-side claim was credited.
        assertEquals(500, economy(app).getLong("gold"));
    }

    @Test
    public void vipIsBoughtWithDiamondsOnlyWhenTheyCoverIt() throws Exception {
        Driver app = signedIn();
        // With 20 diamonds the 30-diamond silver card cannot be bought, so its button is disabled.
        app.tap("Diamantes: 20").expect("Compras de diamantes indisponíveis nesta versão.").tapNear("Bônus", "VIP");
        assertFalse(app.find("Ativar VIP Prata").isEnabled());
        app.back();
        giveDiamonds(app, 20);
        // The extra 20 bring the balance to 40, enough for silver.
        app.tap("Ver cartão VIP").expect("40 diamantes").tap("Ativar VIP Prata");
        app.expect("Usar 30 diamantes para 30 dias de VIP?").tap("Ativar").expect("Cartão VIP confirmado pelo servidor.");
        // Silver costs 30, so 10 diamonds remain, which is too few for gold.
        app.tap("Entendi").expect("Ativo até").expect("Renovar VIP Prata").expect("10 diamantes");
        assertFalse(app.find("Ativar VIP Ouro").isEnabled());
        JSONObject vip = economy(app).getJSONObject("vip");
        assertTrue(vip.getBoolean("active"));
        assertEquals("silver", vip.getString("tier"));
        assertEquals(10, economy(app).getInt("diamonds"));
        // The history lists the 30-diamond debit tagged vip; back twice returns to the lobby,
        // which shows the active card.
        app.tap("Histórico de recursos").expect("-30 diamantes").expect("vip · ").back().back().find("Cartão VIP ativo");
    }

    @Test
    public void itemsAreBoughtEquippedAndUnequippedInTheShopAndBackpack() throws Exception {
        Driver app = signedIn();
        // Three donors add 20, 20 and 5 to the starting 20, for 65 diamonds.
        giveDiamonds(app, 20);
        giveDiamonds(app, 20, "Rosa");
        giveDiamonds(app, 5, "Caio");
        // A reaction pack is used up, never owned: after buying, it is still sold as a pack.
        app.tap("Mais opções do lobby").tap("Itens da loja").tapNear("Confete (10 usos)", "Obter pacote").tap("Confirmar");
        // Buying the pack adds its uses to the counter shown, and no Equipar button appears
        // because packs are not equipped.
        app.expect("Item recebido na mochila.").tap("Entendi").expect("0 bananas · 10 celebrações");
        assertFalse(app.shows("Equipar"));
        app.tapNear("Mesa Pôr do Sol", "Obter mesa");
        // After the pack the balance is 40, short of this 60-diamond table, so the app explains
        // and buys nothing.
        app.expect("Você tem 40 diamantes. Este item custa 60 diamantes.").back();
        // The 40-diamond table spends the whole balance, checked as 0 below.
        app.tapNear("Mesa Rio Negro", "Obter mesa").expect("Usar 40 diamantes do seu saldo no jogo?").tap("Confirmar");
        app.expect("Item recebido na mochila.").tap("Entendi").tapNear("Mesa Rio Negro", "Equipar");
        assertEquals("rio_negro", Driver.call(app.token(), "/shop").getString("equippedTable"));
        app.tapNear("Mesa Rio Negro", "Desequipar");
        // Unequipping clears equippedTable to an empty string.
        assertEquals("", Driver.call(app.token(), "/shop").getString("equippedTable"));
        assertEquals(0, economy(app).getInt("diamonds"));
        // The backpack can equip the owned table again, and the server then reports it as
        // equipped.
        app.tap("ABRIR MINHA MOCHILA").expect("ADQUIRIDA").tap("EQUIPAR VISUAL").expect("EM USO").expect("USAR MESA CLÁSSICA");
        assertEquals("rio_negro", Driver.call(app.token(), "/shop").getString("equippedTable"));
    }

    @Test
    public void missionsAreClaimedOrPlayedAndTheirVipCardRedeemedFromTheBackpack() throws Exception {
        Driver app = signedIn();
        // Jogar on the points-table mission leads to the invite step while the user has no club;
        // back leaves it.
        app.tap("Mais opções do lobby").tap("Missões").tapNear("Jogue 1 mão numa mesa de pontos", "Jogar");
        app.expect("Usar convite");
        app.back();
        playThreeHands(app);
        // After playThreeHands the three-hand mission reads 3/3. Its prestige and the tournament
        // mission's prestige together reach 50 ★.
        app.tap("Mais opções do lobby").tap("Missões").expect("3/3 · +10 ★").tapNear("Jogue 3 mãos", "Receber prestígio");
        app.expect("Prestígio confirmado.").tap("Entendi").tapNear("Jogue um torneio", "Receber prestígio").tap("Entendi");
        app.expect("Bronze · 50 ★");
        // A claimed mission's button turns into a disabled Recebida.
        assertFalse(app.find("Recebida").isEnabled());
        assertEquals(50, Driver.call(app.token(), "/missions").getInt("prestige"));
        // Reaching bronze placed a 7-day silver VIP card in the backpack.
        app.back().tap("Mundo").tap("Abrir minha mochila").expect("Cartão VIP Prata").expect("7 dias");
        app.tap("RESGATAR CARTÃO").expect("Ativar VIP Prata por 7 dia(s)?").tap("Resgatar");
        app.expect("Cartão VIP resgatado.").tap("Entendi");
        assertFalse(app.shows("Cartão VIP Prata"));
        assertTrue(economy(app).getJSONObject("vip").getBoolean("active"));
        // Now that the user owns the tournament club, the same mission's Jogar opens that club on
        // its PONTOS filter instead of the invite step.
        app.back().tap("Clubes").tap("Mais opções do lobby").tap("Missões").tapNear("Jogue 1 mão numa mesa de pontos", "Jogar");
        assertEquals("club-detail", app.activity.screen);
        app.expect("Clube da Ana").expect("Nenhuma mesa de pontos criada").find("PONTOS, selecionado");
    }
}
