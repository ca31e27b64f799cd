/*
 * Carries out one deferred club action, picked by the constructor used: fetching a club cover
 * image over HTTP, asking the user to confirm a report, or sending a signed report resolution.
 * Each constructor fixes kind and packs its arguments into the same five generic fields. run casts
 * those fields back according to kind, so a field's meaning depends on kind. The cover fetch makes
 * its network call on the thread that runs this task and hands the outcome to api.handler. The
 * other two actions act at once.
 */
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
    /**
     * 0 for the cover fetch, 1 for the report prompt, and any other value (set to 2) for the
     * resolution; the switch in run relies on this.
     */
    public final int kind;
    public final Object source;
    /**
     * Holds the confirm Button for kind 2, but the cover revision string for kind 0 and the reason
     * code for kind 1.
     */
    public final Object button;
    public final Object json;
    public final String text;
    public final Object dialog;

    public BackgroundActionTask(ClubSession session, Button confirmButton, JSONObject report, String decision, Dialog dialog) {
        kind = 2;
        this.source = session;
        this.button = confirmButton;
        this.json = report;
        this.text = decision;
        this.dialog = dialog;
    }

    public BackgroundActionTask(ApiClient api, String clubId, String revision, String token, RoundProofVerifier callback) {
        kind = 0;
        this.source = api;
        this.text = clubId;
        this.button = revision;
        this.json = token;
        this.dialog = callback;
    }

    public BackgroundActionTask(ChatDialogController controller, String reason, JSONObject message, String reasonCode, Dialog dialog) {
        kind = 1;
        this.source = controller;
        this.text = reason;
        this.json = message;
        this.button = reasonCode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ApiClient api = (ApiClient) this.source;
                String clubId = this.text;
                String revision = (String) this.button;
                String token = (String) this.json;
                RoundProofVerifier callback = (RoundProofVerifier) this.dialog;
                String error = null;
                byte[] coverBytes = null;
                try {
                    // Both query values pass through Uri.encode, so characters such as & or spaces
                    // in the club ID cannot break the query string.
                    HttpURLConnection connection = (HttpURLConnection) new URL(api.baseUrl + "/club-cover?clubID=" + Uri.encode(clubId) + "&v=" + Uri.encode(revision)).openConnection();
                    try {
                        connection.setInstanceFollowRedirects(false);
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(10000);
                        connection.setRequestProperty("Accept", "image/jpeg");
                        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
                        // Any status other than 200, including a redirect since following is off,
                        // throws and ends in the catch with no bytes.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IllegalStateException();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        InputStream input = connection.getInputStream();
                        try {
                            byte[] buffer = new byte[8192];
                            for (int count; (count = input.read(buffer)) != -1; ) {
                                // Caps the body at 524,288 bytes (512 KiB): after 64 full
                                // 8192-byte reads the total is exactly the cap, and one more byte
                                // throws.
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
                    // Every failure, from connecting to an oversized body, lands here with
                    // coverBytes still null, so the callback gets only this error text.
                    error = "Não foi possível carregar a capa.";
                }
                // DispatchTask is posted to api.handler, so it runs on that handler's thread,
                // not on this one.
                api.handler.post(new DispatchTask(api, callback, coverBytes, error));
                break;
            case 1:
                ChatDialogController controller = (ChatDialogController) this.source;
                JSONObject message = (JSONObject) this.json;
                String reasonCode = (String) this.button;
                Dialog dialog = (Dialog) this.dialog;
                UiBuilder.showMessageDialog(controller.activity, "Enviar denúncia?", this.text + ". O conteúdo será enviado para análise.", "Denunciar", new ActionRunnable(controller, message, reasonCode, dialog, 1), "Cancelar", null);
                break;
            default:
                ClubSession session = (ClubSession) this.source;
                Button confirmButton = (Button) this.button;
                JSONObject report = (JSONObject) this.json;
                Dialog resolveDialog = (Dialog) this.dialog;
                // Disabled before the request so repeated taps cannot send the resolution twice;
                // the button and dialog are handed to the callback.
                confirmButton.setEnabled(false);
                session.api.sendSigned("/safety/resolve", ApiClient.jsonOf("clubID", session.clubId, "reportID", report.optString("id"), "decision", this.text), new ReportCallback(session, confirmButton, resolveDialog, 0));
                break;
        }
    }
}
