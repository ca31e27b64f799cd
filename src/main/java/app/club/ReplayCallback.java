/*
 * Handles two HistoryPanel replies chosen by kind. Kind 0 takes the round list, redraws the
 * history dialog only when the list changed, and schedules the next poll. Any other kind takes a
 * replay link and opens the system share sheet, or shows an info dialog on failure or when the
 * link is not in the expected form.
 */
package app.club;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReplayCallback implements EventListener {
    public final int kind;
    public final HistoryPanel panel;

    public ReplayCallback(HistoryPanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void onEvent(String failure, JSONObject body) {
        switch (kind) {
            case 0:
                HistoryPanel panel = this.panel;
                // Cleared first, even when the reply is then ignored.
                panel.loading = false;
                // A null dialog passes this check, so the first load still draws; a dialog that
                // was closed or a destroyed activity stops both the redraw and further polling.
                if (panel.activity.isDestroyed() || panel.historyDialog != null && !panel.historyDialog.isShowing()) return;
                if (failure != null) UiBuilder.showMessageDialog(panel.activity, "Histórico", failure, "Entendi", null, null, null);
                else {
                    panel.history = body.optJSONArray("rounds");
                    // A reply without rounds is treated as an empty list.
                    if (panel.history == null) panel.history = new JSONArray();
                    // The rounds JSON string is kept in historySignature. The dialog is
                    // redrawn only when none exists yet or the data changed.
                    String signature = panel.history.toString();
                    if (panel.historyDialog == null || !signature.equals(panel.historySignature)) {
                        panel.historySignature = signature;
                        panel.showHistory();
                    }
                }
                // Polls every 3000 ms, only while the window has focus and the dialog is showing.
                if (panel.windowFocused && panel.historyDialog != null && panel.historyDialog.isShowing())
                    panel.handler.postDelayed(panel.refreshTask, 3000);
                return;
            case 1:
            default:
                Activity activity = this.panel.activity;
                if (failure == null) {
                    String url = body.optString("url");
                    // The whole string must match the replay host pattern followed by 36 hex
                    // digits or dashes, the form of a UUID; any other value, including an empty
                    // one, becomes the failure message.
                    if (url.matches("https://replays\\.example/replay/[a-fA-F0-9-]{36}")) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, url);
                        activity.startActivity(Intent.createChooser(share, "Compartilhar replay"));
                        return;
                    } else failure = "Não foi possível preparar o link.";
                }
                // Reached with either the server's failure text or the link message set above.
                UiBuilder.showInfoDialog(activity, "Replay", failure);
                return;
        }
    }
}
