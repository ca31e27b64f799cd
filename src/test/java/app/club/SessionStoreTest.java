/*
 * Checks what survives a fresh launch on the same Robolectric device and fake server. The first
 * test signs up and finds the token in SecureStore rather than in the "native_session"
 * preferences. It then builds a new activity, which opens straight on the clubs screen with the
 * same token. The second test stops the server so a profile save fails, and reads the signed
 * command that ApiClient stored. It resumes the server and restarts, which makes the app resend
 * that command. Replaying the stored requestID with a different nick then leaves the saved name
 * unchanged.
 */
package app.club;

import com.galronor.app.MainActivity;

import host.AppHost;
import host.Driver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static app.club.AccountSignInJobsTest.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The session vault (SecureStore) and the stored signed command of ApiClient, across a restart of the app. */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
    @After
    public void stopServer() {
        // The server sits in a static AppHost field, so @After stops it even when a test fails,
        // before the next test runs.
        AppHost.server.stop();
    }

    /** Starts the app again on the same device and server, as the next launch does. */
    static Driver restart() {
        // Driver.start is not called here, so the earlier launch's storage and server state carry
        // into this activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(activity);
        return new Driver(activity);
    }

    @Test
    public void theSavedTokenReadsBackAndTheNextStartStaysSignedIn() throws Exception {
        Driver app = Driver.start();
        app.register("Rosa", "rosa@example.com", PASSWORD);
        String token = app.activity.api.authToken;
        assertEquals(token, new SecureStore(app.activity).readToken());
        // The token must not appear anywhere in the plain preference values, only in SecureStore.
        assertFalse(app.activity.getSharedPreferences("native_session", 0).getAll().toString().contains(token));
        Driver next = restart();
        assertEquals("clubs", next.activity.screen);
        assertEquals(token, next.activity.api.authToken);
    }

    @Test
    public void aFailedSignedPostIsStoredAndResentWithTheSameRequestID() throws Exception {
        Driver app = Driver.start();
        app.register("Rita", "rita@example.com", PASSWORD).tap("Perfil").tap("Editar jogador");
        String token = app.activity.api.authToken;
        AppHost.server.stop();
        app.type("Seu apelido", "Ritinha").tap("SALVAR PERFIL").expect("Sua operação está guardada");
        JSONObject stored = new JSONObject(app.activity.api.store.readPendingCommand());
        assertEquals("/account/profile", stored.getString("path"));

        AppHost.server.resume();
        Driver next = restart();
        // The resend happens during restart, so nothing is pending once the new activity has
        // settled.
        assertFalse(next.activity.api.hasPendingOperation());
        assertEquals("Ritinha", Driver.call(token, "/lobby").getJSONObject("user").getString("name"));
        // The stored requestID was answered by the resend: sent again with another nick, it changes nothing.
        Driver.call(token, "/account/profile", stored.getJSONObject("body").put("nick", "Outra"));
        assertEquals("Ritinha", Driver.call(token, "/lobby").getJSONObject("user").getString("name"));
    }
}
