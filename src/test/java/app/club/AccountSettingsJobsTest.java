/*
 * Drives account jobs through the app's screens with Driver while checking the results on the
 * server through Driver.call with the account's token. Each test builds its own accounts, clubs or
 * hands, either by tapping through the app or by calling endpoints directly. It then asserts both
 * what the screen shows and what the server reports. Helpers read generated values such as
 * recovery or link codes off the screen. The @After step stops the shared AppHost.server.
 */
package app.club;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ClipboardManager;
import android.content.Context;

import host.AppHost;
import host.Driver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.club.AccountSignInJobsTest.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the profile: security dialog, safety, profile edit, website link code, performance. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobsTest {
    /**
     * Runs after every test, whether it passed or failed, so the shared server is stopped each
     * time.
     */
    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    /**
     * String.matches needs the whole text to fit the pattern, so this returns the first complete
     * on-screen text that does; the AssertionError lists every text shown to help diagnose a miss.
     */
    static String shown(Driver app, String pattern) {
        for (String text : app.texts()) if (text.matches(pattern)) return text;
        throw new AssertionError("nothing like " + pattern + " on screen: " + app.texts());
    }

    /**
     * Uses the token the app is signed in with, so the assertions check the server's record rather
     * than only what the dialog displays.
     */
    static JSONObject security(Driver app) throws Exception {
        return Driver.call(app.token(), "/account/security");
    }

    @Test
    public void confirmsTheEmailFromTheSecurityDialog() throws Exception {
        Driver app = Driver.start();
        // Set before the account is created; the e-mail is then confirmed later from the security
        // dialog instead of at sign-in.
        AppHost.server.emailCodeAtSignIn = false;
        app.tap("Criar conta").type("Nome na mesa", "Juca").type("E-mail", "juca@example.com").type("Senha", PASSWORD);
        app.tap("Criar minha conta").tap("Perfil").tap("Acesso à conta").tap("Proteção do acesso").expect("juca@example.com");
        // The authenticator option is absent before the e-mail is confirmed and appears after it,
        // as the next steps assert.
        assertFalse(app.shows("Configurar autenticador"));
        app.tap("Confirmar e-mail").expect("Confirme seu e-mail");
        app.type("Código de seis dígitos", AppHost.server.lastCode("juca@example.com")).tap("Confirmar acesso");
        app.expect("Configurar autenticador");
        assertFalse(app.shows("Confirmar e-mail"));
        assertTrue(security(app).getBoolean("emailVerified"));
    }

    @Test
    public void setsUpEnablesAndDisablesTwoStepCodesConfirmingAccessWithThePassword() throws Exception {
        Driver app = Driver.start();
        String email = "lia@example.com";
        app.register("Lia", email, PASSWORD).tap("Perfil").tap("Acesso à conta").tap("Proteção do acesso");
        app.tap("Configurar autenticador").expect("Abrir no autenticador");
        // "000000" is tried first so the refusal message is checked; "Entendi" must dismiss it
        // before the right code can be typed.
        app.type("Código de 6 dígitos", "000000").tap("Ativar autenticador").expect("Código incorreto.").tap("Entendi");
        app.type("Código de 6 dígitos", AppHost.server.authenticatorCode(email)).tap("Ativar autenticador");
        // (?s) lets the dot cross newlines, so a text whose first line is a code such as
        // "1A2B-3C4D" followed by more lines matches; the split keeps only that first line.
        String recovery = shown(app, "(?s)[0-9A-F]{4}-[0-9A-F]{4}\n.*").split("\n")[0];
        app.tap("Já guardei os códigos").expect("Autenticador ativo").expect("8 códigos de recuperação restantes");
        assertTrue(security(app).getBoolean("twoFactorEnabled"));

        // Changing protection needs fresh access: a wrong password is refused first, then the
        // right one leads on to the second-factor step.
        app.back().tap("Confirmar meu acesso").expect("Entre novamente antes de alterar a proteção.");
        app.type("Sua senha", "senha-errada-9").tap("Confirmar acesso").expect("E-mail ou senha incorretos.").tap("Entendi");
        app.type("Sua senha", PASSWORD).tap("Confirmar acesso").expect("Código do autenticador ou de recuperação");
        // A recovery code is accepted in the authenticator field, and using it lowers the
        // remaining count from 8 to 7.
        app.type("Código do autenticador", recovery).tap("Confirmar acesso");
        app.expect("Autenticador ativo").expect("7 códigos de recuperação restantes");

        // Disabling needs a current authenticator code and then a second confirmation with
        // "Desativar".
        app.tap("Desativar autenticador").type("Código de segurança", AppHost.server.authenticatorCode(email)).tap("Desativar autenticador");
        app.tap("Desativar").expect("Configurar autenticador");
        assertFalse(security(app).getBoolean("twoFactorEnabled"));
    }

    @Test
    public void unblocksAPlayerAndDeletesTheAccount() throws Exception {
        Driver app = Driver.start();
        // Both accounts are made through the server. Rui creates the club, Clara joins, Rui
        // approves her and posts a message, and Clara blocks him through that message.
        String rui = Driver.account("Rui", "rui@example.com"), clara = Driver.account("Clara", "clara@example.com");
        JSONObject club = Driver.call(rui, "/clubs/create", "name", "Clube do Rui");
        String clubID = club.getString("clubID");
        Driver.call(clara, "/clubs/join", "code", club.getString("code"));
        String request = Driver.call(rui, "/members?clubID=" + clubID).getJSONArray("joinRequests").getJSONObject(0).getString("id");
        Driver.call(rui, "/clubs/requests/review", "clubID", clubID, "joinRequestID", request, "decision", "approve");
        Driver.call(rui, "/clubs/message", "clubID", clubID, "text", "Oi");
        String message = Driver.call(clara, "/messages?clubID=" + clubID).getJSONArray("messages").getJSONObject(0).getString("id");
        Driver.call(clara, "/safety/block", "scope", "club", "ref", clubID, "messageID", message);

        app.login("clara@example.com", PASSWORD).tap("Perfil").tap("Conta e segurança").expect("JOGADORES BLOQUEADOS");
        // Tapping the blocked name unblocks him; the empty list is checked on screen and on the
        // server.
        app.tap("Rui").expect("Nenhum jogador bloqueado.");
        assertEquals(0, Driver.call(clara, "/safety").getJSONArray("blockedUsers").length());

        String playerID = Driver.call(clara, "/lobby").getJSONObject("user").getString("playerID");
        // A wrong player ID ("123") must be refused before the real ID allows the account to be
        // deleted.
        app.type("ID de jogador", "123").tap("Excluir minha conta").expect("Confira o ID").tap("Entendi");
        app.type("ID de jogador", playerID).tap("Excluir minha conta").tap("Confirmar exclusão").expect("Conta excluída");
        assertEquals("login", app.activity.screen);
        // After deletion, the old credentials get the same error as a wrong password.
        assertEquals("E-mail ou senha incorretos.", Driver.reply(Driver.open(null, "/auth/login/native",
                ApiClient.jsonOf("email", "clara@example.com", "password", PASSWORD))).optString("error"));
    }

    @Test
    public void editsNameAvatarPhotoAndHaptics() throws Exception {
        Driver app = Driver.start();
        // The Google account and its "picture" user data are placed in Robolectric's shadow
        // AccountManager, so "Entrar com Google" finds them.
        Account google = new Account("nina@gmail.com", "com.google");
        shadowOf(AccountManager.get(app.activity)).addAccount(google);
        AccountManager.get(app.activity).setUserData(google, "picture", "https://lh3.googleusercontent.com/a/nina");
        app.tap("Entrar com Google").tap("Perfil").tap("Editar jogador");
        // A one-letter nick is refused; the edits that follow then pass validation.
        app.type("Seu apelido", "N").tap("SALVAR PERFIL").expect("Informe um nick com pelo menos dois caracteres.").tap("Entendi");
        app.type("Nome (opcional)", "Nina Souza").type("Seu apelido", "Nininha").tap("Avatar 3").tap("Vibração ao jogar");
        app.tap("SALVAR PERFIL").expect("Nininha").expect("Seu nome: Nina Souza");
        JSONObject user = Driver.call(app.token(), "/lobby").getJSONObject("user");
        // The third avatar button is stored as 2, and photoURL stays null because the Google
        // picture has not been chosen yet.
        assertEquals(2, user.getInt("avatar"));
        assertTrue(user.isNull("photoURL"));
        // The getBoolean default is true, so reading false proves the toggle wrote the setting.
        assertFalse(app.activity.getSharedPreferences("game-settings", Context.MODE_PRIVATE).getBoolean("haptics", true));

        // Choosing the Google photo stores the account's "picture" URL as photoURL.
        app.tap("Editar jogador").tap("Usar foto do Google").tap("SALVAR PERFIL");
        user = Driver.call(app.token(), "/lobby").getJSONObject("user");
        assertEquals("https://lh3.googleusercontent.com/a/nina", user.getString("photoURL"));
    }

    @Test
    public void showsTheLinkCodeForTheWebsite() throws Exception {
        Driver app = Driver.start();
        app.register("Otto", "otto@example.com", PASSWORD).tap("Mais opções do lobby").tap("Vincular conta ao site");
        // The link code is eight uppercase hex characters; the same text must end up on the
        // clipboard.
        String code = shown(app, "[0-9A-F]{8}");
        app.expect("Válido por 15 minutos").tap("Copiar código").expect("Código copiado");
        ClipboardManager clipboard = app.activity.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void showsMeuDesempenhoFromTheHandsPlayed() throws Exception {
        Driver app = Driver.start();
        String token = Driver.account("Paulo", "paulo@example.com");
        // The account claims its world entry and joins the bronze tier, which yields the room code
        // used to start a hand.
        Driver.call(token, "/world/claim", new JSONObject());
        String code = Driver.call(token, "/world/join", "tierID", "bronze").getString("code");
        // Zero bot delay and zero turn time let the hand finish during the polling loop below.
        AppHost.server.botDelayMs = 0;
        AppHost.server.turnSeconds = 0;
        Driver.call(token, "/rooms/start", "code", code);
        JSONObject world = null;
        // Polls at most 50 times, 100 ms apart (about 5 s), until the server counts a round; world
        // is still null on the first pass.
        for (int i = 0; i < 50 && (world == null || world.optInt("rounds") == 0); i++) {
            Thread.sleep(100);
            world = Driver.call(token, "/performance").getJSONObject("world");
        }
        assertEquals(1, world.getInt("rounds"));
        app.login("paulo@example.com", PASSWORD).tap("Perfil").tap("Meu desempenho");
        // The number of wins is read from the server because the hand's outcome is not fixed.
        app.expect("MÃOS 1").expect("Mundo").expect("1 mãos · " + world.getInt("wins") + " vitórias");
    }
}
