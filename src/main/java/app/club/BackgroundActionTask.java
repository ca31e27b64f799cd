package app.club;

import android.app.Dialog;
import android.net.Uri;
import android.widget.Button;

import app.dispatch.ClubSession;
import app.dispatch.DispatchTask;
import app.dispatch.RoundProofVerifier;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Runs one of three deferred club actions, chosen by kind: loading a club cover, confirming a
// report, or resolving a report.
public final class BackgroundActionTask implements Runnable {
    public final int kind;
    /**
     * The fields are untyped because each kind stores different types in them. run casts them back
     * per kind, so constructor and case must agree.
     */
    public final Object source;
    public final Object button;
    public final Object json;
    public final String text;
    public final Object dialog;

    public BackgroundActionTask(ClubSession source, Button button, JSONObject json, String text, Dialog dialog) {
        kind = 2;
        this.source = source;
        this.button = button;
        this.json = json;
        this.text = text;
        this.dialog = dialog;
    }

    /**
     * For kind 0, text is the club ID, button the cover version, json the bearer token (may be
     * null), and dialog is passed on with the result.
     */
    public BackgroundActionTask(ApiClient source, String text, String button, String json, RoundProofVerifier dialog) {
        kind = 0;
        this.source = source;
        this.text = text;
        this.button = button;
        this.json = json;
        this.dialog = dialog;
    }

    public BackgroundActionTask(ChatDialogController source, String text, JSONObject json, String button, Dialog dialog) {
        kind = 1;
        this.source = source;
        this.text = text;
        this.json = json;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ApiClient source = (ApiClient) this.source;
                String text = this.text;
                String button = (String) this.button;
                String json = (String) this.json;
                RoundProofVerifier dialog = (RoundProofVerifier) this.dialog;
                String error = null;
                byte[] coverBytes = null;
                try {
                    // Both query values are URI-encoded, so IDs with reserved characters stay
                    // inside one parameter.
                    HttpURLConnection connection = (HttpURLConnection) new URL(source.baseUrl + "/club-cover?clubID=" + Uri.encode(text) + "&v=" + Uri.encode(button)).openConnection();
                    try {
                        // Redirects are not followed, so any 3xx reply fails the HTTP_OK check
                        // below.
                        connection.setInstanceFollowRedirects(false);
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(10000);
                        connection.setRequestProperty("Accept", "image/jpeg");
                        // Without a token the request is sent with no Authorization header.
                        if (json != null) connection.setRequestProperty("Authorization", "Bearer " + json);
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IllegalStateException();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        InputStream input = connection.getInputStream();
                        try {
                            byte[] buffer = new byte[8192];
                            for (int count; (count = input.read(buffer)) != -1; ) {
                                // The cover is capped at 524,288 bytes (512 KiB). The check runs
                                // before each write, so a body of exactly that size passes and one
                                // byte more fails.
                                if (output.size() + count > 524_288) throw new IllegalStateException();
                                output.write(buffer, 0, count);
                            }
                        } finally {
                            if (input != null) input.close();
                        }
                        coverBytes = output.toByteArray();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception exception) {
                    error = "Não foi possível carregar a capa.";
                }
                // DispatchTask is posted to source.handler, so it runs on that handler's thread,
                // not on this one.
                source.handler.post(new DispatchTask(source, dialog, coverBytes, error));
                break;
            case 1:
                ChatDialogController source0 = (ChatDialogController) this.source;
                JSONObject json0 = (JSONObject) this.json;
                String button0 = (String) this.button;
                Dialog dialog0 = (Dialog) this.dialog;
                // This only asks for confirmation. ActionRunnable kind 1 runs if the user
                // confirms.
                UiBuilder.showMessageDialog(source0.activity, "Enviar denúncia?", this.text + ". O conteúdo será enviado para análise.", "Denunciar", new ActionRunnable(source0, json0, button0, dialog0, 1), "Cancelar", null);
                break;
            default:
                ClubSession source1 = (ClubSession) this.source;
                Button button1 = (Button) this.button;
                JSONObject json1 = (JSONObject) this.json;
                Dialog dialog1 = (Dialog) this.dialog;
                // The button is disabled before the request so further taps cannot send a second
                // decision; ReportCallback receives the button.
                button1.setEnabled(false);
                ((ApiClient) source1.api).sendSigned("/safety/resolve", ApiClient.jsonOf("clubID", (String) source1.clubId, "reportID", json1.optString("id"), "decision", this.text), new ReportCallback(source1, button1, dialog1, 0));
                break;
        }
    }
}
