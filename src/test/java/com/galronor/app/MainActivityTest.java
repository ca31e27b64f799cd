/*
 * Checks the app's first screen and the sign-up path, stopping the server after each test.
 */
package com.galronor.app;

import host.AppHost;
import host.Driver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    @Test
    public void startsOnTheLoginScreenWithGoogleOfferedByTheServer() throws Exception {
        Driver app = Driver.start();
        assertEquals("login", app.activity.screen);
        app.expect("Seu clube. Sua mesa.").expect("Treino offline");
        assertTrue(app.find("Entrar com Google").isEnabled());
    }

    @Test
    public void registersConfirmsTheEmailAndOpensTheLobby() throws Exception {
        Driver app = Driver.start();
        app.register("Ana", "ana@example.com", "senha-segura-1");
        // After registering and confirming the e-mail, the activity lands on the "clubs" screen.
        assertEquals("clubs", app.activity.screen);
    }
}
