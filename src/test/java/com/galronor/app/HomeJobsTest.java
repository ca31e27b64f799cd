/*
 * Checks the World and Profile home screens against the server: each test signs in through
 * EconomyJobsTest.signedIn and then compares what the screen shows with /world or /lobby replies.
 * The server is stopped after every test so each one starts against a fresh server. Wallet values
 * come back in cents and show as energia: a balance of 10_000 shows as "Energia do Mundo: 100.".
 */
package com.galronor.app;

import android.content.ClipboardManager;
import android.content.Context;

import app.club.EconomyJobsTest;

import host.AppHost;
import host.Driver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The World and Profile home screens that MainActivity draws. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    static JSONObject world(Driver app) throws Exception {
        // catalog=all asks for the World state with every tier, including balance and currentRoom.
        return Driver.call(app.token(), "/world?catalog=all");
    }

    @Test
    public void worldClaimsEnergyJoinsATierTableFiltersRoomsAndRanksByPolling() throws Exception {
        Driver app = EconomyJobsTest.signedIn();
        // Topping up energy is what enables "JOGAR AGORA", and the balance check right after
        // confirms the refill reached the server.
        app.tap("Mundo").expect("Entrada 20").tap("REPOR ENERGIA").expect("JOGAR AGORA  →");
        assertEquals(10_000, world(app).getLong("balance"));
        app.find("Energia do Mundo: 100.");
        // The entry is 20 times the per-pass stake: 1 gives 20, 5 gives 100, and 20 gives 400.
        // That is more than the 100 energia balance, so the play button is disabled.
        app.tap("20 energia por passe").expect("Entrada 400");
        assertFalse(app.find("ENERGIA INSUFICIENTE").isEnabled());
        app.tap("1 energia por passe").tap("JOGAR AGORA");
        assertEquals("table", app.activity.screen);
        // The room joined through the screen is read from the server, so the HTTP play-out below
        // drives the same table.
        String code = world(app).getString("currentRoom");
        app.back().expect("VOLTAR À MESA").expect("Mundo Bronze 1").expect("2/4 · 2 livres");
        app.tap("5 energia por passe").expect("Entrada 100");
        // The 5 energia tier filter hides the 1 energia room until "Todas" shows every room again.
        assertFalse(app.shows("Mundo Bronze 1"));
        app.tap("Todas").expect("Mundo Bronze 1").tap("Ranking").expect("O ranking começa com as primeiras partidas do Mundo.");
        // The server's turnSeconds and botDelayMs are zeroed before the round is played out, and
        // the ranking is then read after 3 s of app clock.
        AppHost.server.turnSeconds = 0;
        AppHost.server.botDelayMs = 0;
        EconomyJobsTest.playOut(app, code, true);
        app.wait(3_000).expect("1   Ana");
    }

    @Test
    public void profileShowsTheAccountWalletPrestigeAndClubBalances() throws Exception {
        Driver app = EconomyJobsTest.signedIn();
        JSONObject user = Driver.call(app.token(), "/lobby").getJSONObject("user");
        String club = Driver.call(app.token(), "/clubs/create", "name", "Clube da Ana").getString("clubID");
        // 1000 cents from the reserve are what the profile shows as "10 energia" for the club.
        Driver.call(app.token(), "/clubs/transfer", "clubID", club, "amount", 1000, "transferFeeAccepted", 5, "memberID", user.getString("id"));
        app.tap("Perfil");
        assertEquals("profile", app.activity.screen);
        app.expect("INICIANTE · 0 ★").expect("Clube da Ana").expect("10 energia · Dono do clube").find("1 clubes");
        app.find("Diamantes: 20.");
        app.tap("ID " + user.getString("playerID")).expect("ID COPIADO");
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the ID must put exactly the playerID on the clipboard, not the label text.
        assertEquals(user.getString("playerID"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.tap("Meu desempenho").expect("Cada mão conta").back();
        app.tap("INICIANTE · 0 ★").expect("MISSÕES DIÁRIAS");
    }
}
