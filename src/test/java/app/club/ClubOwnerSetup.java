/*
 * Base for the league and tournament tests: it stops the shared server after each test, and
 * ownerWithClub gives them an app signed in as Ana with her club, plus a server token and club id
 * for direct calls.
 */
package app.club;

import host.AppHost;
import host.Driver;

import org.junit.After;

/** Shared setup of the league and tournament tests: Ana, signed in on the app, owns a club. */
abstract class ClubOwnerSetup {
    Driver app;
    String token, clubID;

    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    /** Ana registers in the app, creates her club there, and gets a second session through the server for the setup. */
    void ownerWithClub() throws Exception {
        app = Driver.start();
        app.register("Ana", "ana@example.com", "senha-segura-1");
        app.tap("Criar clube").type("Nome do clube", "Clube Ana").tap("Criar");
        // A separate session, so setup calls through the server do not depend on the app's
        // session.
        token = Driver.signIn("ana@example.com", "senha-segura-1");
        clubID = Driver.call(token, "/lobby").getJSONArray("clubs").getJSONObject(0).getString("id");
    }
}
