/*
 * Runnable whose kind selects one of four jobs: 0 sends the authenticator disable code, 1 makes a
 * blocking HTTP call for ApiClient, 2 sends a club notification to a member, and any other kind
 * submits a league club control. Kinds 0 and 2 disable their button and then, like the default
 * kind, pass a JSON body and a callback to a screen's request helper. Kind 1 does the network I/O
 * itself and posts the outcome back through the client's handler. The fields are untyped slots
 * read differently per kind, as filled by the matching constructor.
 */
package app.club;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import app.dispatch.ClubSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class RequestTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object path;
    public final JSONObject body;
    public final Object first;
    public final Object second;
    public final Object dialog;

    public RequestTask(AccountScreen host, Button submitButton, EditText codeInput, Dialog dialog, Dialog securityDialog, JSONObject account) {
        this.kind = 0;
        this.owner = host;
        this.path = submitButton;
        this.first = codeInput;
        this.dialog = dialog;
        this.second = securityDialog;
        this.body = account;
    }

    /**
     * Kind 1 keeps the auth token in the dialog slot and the listener in second; a null body sends
     * a request with no output.
     */
    public RequestTask(ApiClient client, String path, String requestMethod, String authToken, JSONObject body, ResultListener listener) {
        this.kind = 1;
        this.owner = client;
        this.path = path;
        this.first = requestMethod;
        this.dialog = authToken;
        this.body = body;
        this.second = listener;
    }

    public RequestTask(Object owner, Object path, JSONObject body, Object firstField, Object secondField, Dialog dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.path = path;
        this.body = body;
        this.first = firstField;
        this.second = secondField;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
        AccountScreen host = (AccountScreen) owner;
        Button submitButton = (Button) path;
        EditText codeInput = (EditText) first;
        Dialog dialog = (Dialog) this.dialog;
        Dialog securityDialog = (Dialog) second;
        // Disabled before sending so a second tap cannot send twice; the button is handed to
        // ReserveCallback along with both dialogs.
        submitButton.setEnabled(false);
        host.api.sendSigned(
            "/account/security/disable",
            ApiClient.jsonOf(new Object[]{"code", codeInput.getText().toString().trim()}),
            new ReserveCallback(host, submitButton, codeInput, dialog, securityDialog, body)
        );
        break;

            case 1:
        // Blocks on network I/O in the calling thread, so it must run off the Android main thread,
        // where network access throws and would end as the connection error below.
        ApiClient client = (ApiClient) owner;
        String fullPath = (String) path;
        String requestMethod = (String) first;
        String authToken = (String) this.dialog;
        ResultListener listener = (ResultListener) second;
        JSONObject data = null;
        String error = null;
        int responseCode = 0;
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(client.baseUrl + fullPath)
                .openConnection();
            // Redirects are not followed; a 3xx status is below 400, so its body is read as a
            // normal response and must be JSON.
            http.setInstanceFollowRedirects(false);
            http.setRequestMethod(requestMethod);
            http.setConnectTimeout(8000);
            // Paths starting with /room-watch get an 18 s read timeout instead of 10 s.
            http.setReadTimeout(fullPath.startsWith("/room-watch") ? 18000 : 10000);
            http.setRequestProperty("Accept", "application/json");
            http.setRequestProperty("X-Galronor-Pass-Plus", "1");
            http.setRequestProperty("X-Galronor-Multitable", "1");
            http.setRequestProperty("X-Galronor-Security", "1");
            http.setRequestProperty("X-Galronor-View-Presence", "1");
            http.setRequestProperty("X-Galronor-Pumpkin", "1");
            http.setRequestProperty("X-Galronor-Stickers", "1");
            // No Authorization header is sent for a null or empty token.
            if (authToken != null && !authToken.isEmpty()) {
                http.setRequestProperty("Authorization", "Bearer " + authToken);
            }
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                try (OutputStream stream = http.getOutputStream()) {
                    stream.write(bytes);
                }
            }
            responseCode = http.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null; that
            // case throws below and becomes the generic connection error.
            InputStream stream = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                ? http.getErrorStream()
                : http.getInputStream();
            if (stream == null) throw new IllegalStateException("Resposta vazia do servidor");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            try (InputStream responseStream = stream) {
                while ((read = responseStream.read(buffer)) != -1) {
                    // Bodies over 4 MiB are rejected.
                    if (output.size() + read > 4 << 20) {
                        // The check runs before each write, so a body of exactly 4194304 bytes is
                        // still accepted.
                        throw new IllegalStateException("Resposta muito grande");
                    }
                    output.write(buffer, 0, read);
                }
            }
            // Error bodies are parsed too; a body that is not JSON throws and is reported as a
            // connection error with data left null.
            data = new JSONObject(output.toString(StandardCharsets.UTF_8.name()));
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // Uses the server's error text when present, else a default message; data stays
                // set so the listener can still read it.
                error = data.optString("error", "Não foi possível concluir a operação");
            }
        } catch (Exception exception) {
            // Any failure, including timeouts and the size and empty-stream checks, ends with this
            // one message; responseCode keeps whatever was read before it, or 0.
            error = "Conexão interrompida. Tente novamente.";
        } finally {
            // Disconnects on every path, after the try blocks above have closed the streams.
            if (http != null) http.disconnect();
        }
        // Posting the result makes the listener run on the handler's thread rather than the
        // network thread.
        client.handler.post(new DeferredReportTask(client, listener, data, error, responseCode));
        break;

            case 2:
        ClubSession clubHost = (ClubSession) owner;
        Button actionButton = (Button) path;
        String title = (String) first;
        String text = (String) second;
        dialog = (Dialog) this.dialog;
        actionButton.setEnabled(false);
        // body is the member JSON whose id becomes memberID; the button and dialog go to
        // ReportCallback.
        clubHost.api.sendSigned(
            "/notifications/send",
            ApiClient.jsonOf(new Object[]{
                "clubID", clubHost.clubId,
                "memberID", body.optString("id"),
                "title", title,
                "text", text
            }),
            new ReportCallback(clubHost, actionButton, dialog, 1)
        );
        break;

            default:
        LeagueScreen league = (LeagueScreen) owner;
        CompoundButton blockSwitch = (Switch) first;
        dialog = (Dialog) this.dialog;
        // The path slot is sent as leagueID and the body's id as clubID; second is the loss limit,
        // possibly JSONObject.NULL, and the switch is read now, at confirm time.
        league.submit(
            "/leagues/club-control",
            ApiClient.jsonOf(new Object[]{
                "leagueID", (String) path,
                "clubID", body.optString("id"),
                "blocked", blockSwitch.isChecked(),
                "lossLimit", second
            }),
            new DismissRefreshRunnable(league, dialog, 0)
        );
        break;
        }
    }
}
