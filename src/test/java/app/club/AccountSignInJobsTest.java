/*
 * Walks through sign-in flows on the login screen with Driver: e-mail and password with an e-mail
 * code or an authenticator code, registration errors, password recovery, Google sign-in and
 * linking, and logout. Accounts are usually set up through server endpoints, and the codes come
 * from AppHost.server. Each test ends by asserting app.activity.screen or the server's answer.
 */
package app.club;

import android.accounts.Account;
import android.accounts.AccountManager;

import host.AppHost;
import host.Driver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in jobs of the account area: e-mail and password with its code challenges, Google, recovery, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInJobsTest {
    /**
     * Fourteen characters long, so it passes the ten-character minimum; other test classes import
     * it statically.
     */
    static final String PASSWORD = "senha-segura-1";

    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    @Test
    public void signsInThroughTheEmailCodeWithResendAndCancel() throws Exception {
        Driver app = Driver.start();
        // Registered through the server, so the app is still on the login screen where the sign-in
        // is typed.
        Driver.call(null, "/auth/register/native", "name", "Bia", "email", "bia@example.com", "password", PASSWORD);
        app.type("E-mail", "bia@example.com").type("Senha", "senha-errada-9").tap("Entrar").expect("E-mail ou senha incorretos.").tap("Entendi");
        // The challenge shows the e-mail masked as "b***@example.com".
        app.login("bia@example.com", PASSWORD).expect("Confirme seu e-mail").expect("b***@example.com");
        // Going back cancels the challenge and returns to login without signing in.
        app.back();
        assertFalse(app.shows("Confirme seu e-mail"));
        assertEquals("login", app.activity.screen);

        app.login("bia@example.com", PASSWORD).expect("Confirme seu e-mail");
        // Resending replaces the code: the first code is then refused and only the newer one is
        // accepted.
        String first = AppHost.server.lastCode("bia@example.com");
        app.tap("Reenviar código").expect("Código enviado").tap("Entendi");
        String second = AppHost.server.lastCode("bia@example.com");
        assertNotEquals(first, second);
        app.type("Código de seis dígitos", first).tap("Confirmar acesso").expect("Código incorreto.").tap("Entendi");
        app.type("Código de seis dígitos", second).tap("Confirmar acesso");
        assertEquals("clubs", app.activity.screen);
    }

    @Test
    public void signsInWithTheTwoStepCode() throws Exception {
        Driver app = Driver.start();
        String token = Driver.account("Caio", "caio@example.com");
        // The authenticator is set up and enabled through the server, so the app's login meets the
        // authenticator challenge.
        Driver.call(token, "/account/security/setup", new JSONObject());
        Driver.call(token, "/account/security/enable", "code", AppHost.server.authenticatorCode("caio@example.com"));
        app.login("caio@example.com", PASSWORD).expect("Confirme seu acesso").expect("autenticador");
        // The authenticator challenge offers no resend, unlike the e-mail code challenge.
        assertFalse(app.shows("Reenviar código"));
        app.type("Código do autenticador", "000000").tap("Confirmar acesso").expect("Código não confirmado").tap("Entendi");
        app.type("Código do autenticador", AppHost.server.authenticatorCode("caio@example.com")).tap("Confirmar acesso");
        assertEquals("clubs", app.activity.screen);
    }

    @Test
    public void registrationRefusesShortPasswordsAndTakenAddresses() throws Exception {
        Driver app = Driver.start();
        Driver.account("Dora", "dora@example.com");
        // "curta" has 5 characters, below the 10-character minimum; the valid password that
        // follows is refused because the e-mail is taken.
        app.tap("Criar conta").type("Nome na mesa", "Dora").type("E-mail", "dora@example.com").type("Senha", "curta");
        app.tap("Criar minha conta").expect("senha com pelo menos 10 caracteres").tap("Entendi");
        app.type("Senha", PASSWORD).tap("Criar minha conta").expect("Este e-mail já está cadastrado.");
        assertEquals("login", app.activity.screen);
    }

    @Test
    public void recoversAPassword() throws Exception {
        Driver app = Driver.start();
        Driver.account("Eva", "eva@example.com");
        // Captures the code held before the request, so a different code afterward proves a
        // recovery message was issued.
        String before = AppHost.server.lastCode("eva@example.com");
        app.tap("Esqueci minha senha").type("seu@email.com", "eva@example.com").tap("Enviar instruções");
        app.expect("enviamos as instruções");
        assertNotEquals(before, AppHost.server.lastCode("eva@example.com"));
    }

    @Test
    public void signsInWithGoogle() throws Exception {
        Driver app = Driver.start();
        // With no Google account on the device the sign-in is refused; after one is added to the
        // shadow AccountManager it succeeds.
        app.tap("Entrar com Google").expect("Não foi possível usar uma conta Google deste aparelho.").tap("Entendi");
        shadowOf(AccountManager.get(app.activity)).addAccount(new Account("gil@gmail.com", "com.google"));
        app.tap("Entrar com Google");
        assertEquals("clubs", app.activity.screen);
        app.tap("Perfil").expect("gil").expect("Google");
        // A Google-only account confirms its access through Google, then sees its protection.
        app.tap("Acesso à conta").tap("Confirmar meu acesso").expect("E-mail da conta").expect("gil@gmail.com");
    }

    @Test
    public void linksAGoogleAccount() throws Exception {
        Driver app = Driver.start();
        // The Google account must be on the device before "Vincular Google" is tapped; signing in
        // later with Google opens Hana's profile, so the link reached the same account.
        shadowOf(AccountManager.get(app.activity)).addAccount(new Account("hana.google@gmail.com", "com.google"));
        app.register("Hana", "hana@example.com", PASSWORD).tap("Perfil").expect("E-mail e senha");
        app.tap("Acesso à conta").tap("Vincular Google");
        app.back().expect("Google · E-mail e senha");
        app.tap("Acesso à conta").expect("Google vinculado");
        app.back().tap("Sair da conta").tap("Sair");
        app.tap("Entrar com Google").tap("Perfil").expect("Hana");
    }

    @Test
    public void logsOutAndIsRefusedWhileASignedOperationIsPending() throws Exception {
        Driver app = Driver.start();
        app.register("Iris", "iris@example.com", PASSWORD).tap("Perfil");
        // The token is kept so the test can check that the server rejects it after logout.
        String token = app.activity.api.authToken;
        // With the server stopped, the profile save is kept as pending, and while it is pending
        // logout is refused.
        AppHost.server.stop();
        app.tap("Editar jogador").type("Seu apelido", "Irene").tap("SALVAR PERFIL").expect("Sua operação está guardada").tap("Entendi");
        app.back().tap("Sair da conta").tap("Sair").expect("Confirme a operação anterior antes de sair da conta.").tap("Entendi");
        assertEquals("profile", app.activity.screen);
        // Once the server is back, the save goes through and logout is allowed.
        AppHost.server.resume();
        app.tap("Editar jogador").type("Seu apelido", "Irene").tap("SALVAR PERFIL").expect("Irene");
        app.tap("Sair da conta").tap("Sair");
        assertEquals("login", app.activity.screen);
        // The session token no longer works on the server after logout.
        assertTrue(Driver.reply(Driver.open(token, "/lobby", null)).has("error"));
    }
}
