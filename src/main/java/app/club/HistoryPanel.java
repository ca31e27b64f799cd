/*
 * Shows a room's round history in a side dialog, with a strip of round buttons and two tabs: one
 * lists each round's plays, the other its per-player results and transfers. loadHistory fetches
 * /room-history for the room code and hands the reply to a callback. showHistory rebuilds the
 * whole page from the history, tab and selectedRound fields, then swaps it in for any open dialog.
 * While the new dialog is showing, refreshTask is posted after three seconds, and loadHistory
 * cancels any pending post first so at most one is queued. Proof checks go through showProof,
 * which fetches /proof pages.
 */
package app.club;

import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.dispatch.ActionTask;
import app.dispatch.RoundProofVerifier;

import com.galronor.app.MainActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HistoryPanel {
    public final MainActivity activity;
    public final ApiClient api;
    public final CommitmentStore commitments;
    public final String roomCode;
    /**
     * Parsed round list. It starts empty, so showHistory renders the placeholder card before any
     * load completes.
     */
    public JSONArray history = new JSONArray();
    /**
     * roundID of the chosen round. When it is empty or matches no round, showHistory falls back to
     * the first non-null round.
     */
    public String selectedRound = "";
    public String historySignature = "";
    /**
     * 0 shows the plays tab, 1 shows the values tab.
     */
    public int tab;
    /**
     * Set while a history request is outstanding, so repeat calls are dropped.
     */
    public boolean loading;
    public boolean windowFocused = true;
    /**
     * Bound to the main looper, so posted refreshes run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final UiTask refreshTask = new UiTask(17, this);
    public Dialog historyDialog;

    public HistoryPanel(MainActivity activity, ApiClient api, CommitmentStore commitments, String roomCode) {
        this.activity = activity;
        this.api = api;
        this.commitments = commitments;
        this.roomCode = roomCode;
    }

    /**
     * Returns the name of the first player whose seat field equals seat, scanning in array order.
     * A null array, null entries or no match yields the fixed fallback label. Missing seat fields
     * read as 0, so seat 0 can match a player that has no seat field.
     */
    public static String seatName(JSONArray players, int seat) {
        if (players != null) {
            for (int index = 0; index < players.length(); index++) {
                JSONObject player = players.optJSONObject(index);
                if (player != null && player.optInt("seat") == seat) return player.optString("name");
            }
        }
        return "Clube / Mundo";
    }

    public final void loadHistory() {
        // Cancelling first stops a queued refresh from firing while a load starts, and it stays
        // cancelled even when the guard below returns early.
        handler.removeCallbacks(refreshTask);
        // Returns without fetching when a load is already in flight or the activity is destroyed.
        if (loading || activity.isDestroyed()) return;
        loading = true;
        this.api.fetch("/room-history?code=" + this.roomCode, new ReplayCallback(this, 0));
    }

    public final void showHistory() {
        MainActivity current = activity;
        LinearLayout page = UiBuilder.makeVerticalLayout(current, 18);
        LinearLayout tabs = new LinearLayout(current);
        // The two tab buttons split the row by equal weight. The one whose index equals tab is
        // drawn selected, and each click listener carries its own index.
        for (int index = 0; index < 2; index++) {
            View tabButton = UiBuilder.makeButton(current, index == 0 ? "Jogadas" : "Valores", tab == index);
            tabs.addView(tabButton, new LinearLayout.LayoutParams(0, UiBuilder.dp(current, 44), 1));
            tabButton.setOnClickListener(new ValueClickListener(this, index, 0));
        }
        UiBuilder.addWithTopMargin(page, tabs, 0);
        HorizontalScrollView scroll = new HorizontalScrollView(current);
        LinearLayout rounds = new LinearLayout(current);
        scroll.addView(rounds);
        JSONObject selected = null;
        // Example: rounds A, B and C, with selectedRound equal to B's roundID. selected becomes A
        // first, then B, and C does not change it. Null entries are skipped and get no button.
        for (int index = 0; index < history.length(); index++) {
            JSONObject round = history.optJSONObject(index);
            if (round == null) continue;
            if (selected == null) selected = round;
            if (selectedRound.equals(round.optString("roundID"))) selected = round;
            // The label shows the round number, plus a live suffix for unfinished rounds.
            View roundButton = UiBuilder.makeButton(current, "Mão " + round.optInt("round") + (round.optBoolean("finished") ? "" : " · ao vivo"), selectedRound.equals(round.optString("roundID")));
            LinearLayout.LayoutParams roundParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiBuilder.dp(current, 44));
            roundParams.rightMargin = UiBuilder.dp(current, 7);
            rounds.addView(roundButton, roundParams);
            roundButton.setOnClickListener(new MultiClickListener(this, 3, round));
        }
        UiBuilder.addWithTopMargin(page, scroll, 18);
        // An empty history, or one holding only null entries, shows a single placeholder card.
        if (selected == null) {
            addCard(page, "Sua primeira mão fica aqui", "Jogadas e valores confirmados no servidor.", null);
        } else {
            JSONObject round = selected;
            String roundId = round.optString("roundID");
            // The at field is read as epoch milliseconds and formatted as a short date and time
            // for the pt-BR locale. A missing field gives epoch 0.
            addCard(page, "Mão " + round.optInt("round"), DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale("pt", "BR")).format(new Date(round.optLong("at"))) + " · " + (round.optBoolean("finished") ? "Encerrada" : "Em andamento"), null);
            // Replay, share and shuffle-check cards appear only for finished rounds. Share and
            // shuffle-check both use ReplayShareRunnable, with modes 0 and 1.
            if (round.optBoolean("finished")) {
                addCard(page, "Rever jogadas", "Replay das pedras públicas, passo a passo", new ActionTask(this, 29, round));
                addCard(page, "Compartilhar replay", "Criar um link desta mão encerrada", new ReplayShareRunnable(this, roundId, 0));
                addCard(page, "Conferir embaralhamento", "Comparar a revelação com o compromisso inicial", new ReplayShareRunnable(this, roundId, 1));
            }
            JSONArray players = round.optJSONArray("players");
            if (tab == 0) {
                JSONArray events = round.optJSONArray("events");
                if (events != null) {
                    for (int index = 0; index < events.length(); index++) {
                        JSONObject event = events.optJSONObject(index);
                        if (event == null) continue;
                        LinearLayout item = UiBuilder.makeCard(current);
                        // Numbering uses the array position plus one, so skipped null events leave
                        // gaps in the sequence.
                        UiBuilder.addWithTopMargin(item, UiBuilder.makeTextView(current, (index + 1) + " · " + seatName(players, event.optInt("seat")), 13, true), 0);
                        UiBuilder.addWithTopMargin(item, UiBuilder.makeTextView(current, event.optString("text"), 14, false), 7);
                        JSONObject tile = event.optJSONObject("tile");
                        // Events without a tile object get no domino view.
                        if (tile != null) {
                            TableSeatView domino = new TableSeatView(current, tile.optInt("low"), tile.optInt("high"), false);
                            UiBuilder.addWithTopMargin(item, domino, 10);
                            domino.setLayoutParams(new LinearLayout.LayoutParams(UiBuilder.dp(current, 38), UiBuilder.dp(current, 70)));
                        }
                        UiBuilder.addWithTopMargin(page, item, 10);
                    }
                }
            } else {
                if (players != null) {
                    for (int index = 0; index < players.length(); index++) {
                        JSONObject player = players.optJSONObject(index);
                        if (player != null) {
                            addCard(page, player.optString("name"), UiBuilder.formatSignedAmount(player.optLong("net")) + " energia", null);
                        }
                    }
                }
                JSONArray transfers = round.optJSONArray("transfers");
                if (transfers != null) {
                    for (int index = 0; index < transfers.length(); index++) {
                        JSONObject transfer = transfers.optJSONObject(index);
                        if (transfer == null) continue;
                        String reason = transfer.optString("reason");
                        // Known reason codes map to display labels. Any other reason is shown as
                        // received, and a missing one gives an empty title.
                        switch (reason) {
                            case "timeout":
                                reason = "Tempo esgotado";
                                break;
                            case "finish":
                                reason = "Vitória";
                                break;
                            case "pass":
                                reason = "Passe";
                                break;
                            case "rake":
                                reason = "Taxa da mesa";
                                break;
                            case "purchase":
                                reason = "Compra";
                                break;
                            default:
                                break;
                        }
                        // Payer and receiver seats resolve through seatName, so an unmatched seat
                        // shows the fallback label. cents is passed to formatAmount for display.
                        addCard(page, reason, seatName(players, transfer.optInt("payer")) + " → " + seatName(players, transfer.optInt("receiver")) + " · " + UiBuilder.formatAmount(transfer.optLong("cents")) + " energia", null);
                    }
                }
            }
        }
        // The old dialog is kept so it can be dismissed after the replacement is shown.
        // historyDialog therefore already points at the new panel when the old panel's dismiss
        // listener runs.
        Dialog previous = historyDialog;
        historyDialog = UiBuilder.showSidePanel(activity, "Histórico da mesa", "Jogadas e resultados", "history", page, null, 0.76f);
        historyDialog.setOnDismissListener(new DismissCleanupListener(2, this));
        // Each rebuild registers a focus listener on the new page's view tree.
        page.getViewTreeObserver().addOnWindowFocusChangeListener(new WindowFocusListener(1, this));
        if (previous != null) {
            previous.dismiss();
        }
        // Auto-refresh is scheduled only when the side panel actually came up showing.
        if (historyDialog.isShowing()) {
            handler.postDelayed(refreshTask, 3000);
        }
    }

    /**
     * Wraps buildActionRow in the shared card look: rounded background, 12dp padding, 2dp
     * elevation and a 10dp top margin. A null action is passed through to buildActionRow
     * unchanged.
     */
    public final void addCard(LinearLayout target, String title, String copy, Runnable action) {
        MainActivity current = activity;
        View view = UiBuilder.buildActionRow(current, title, copy, action);
        view.setBackground(UiBuilder.roundedBackground(-781, -2704249, 18, current));
        view.setPadding(UiBuilder.dp(current, 12), UiBuilder.dp(current, 12), UiBuilder.dp(current, 12), UiBuilder.dp(current, 12));
        view.setElevation(UiBuilder.dp(current, 2));
        UiBuilder.addWithTopMargin(target, view, 10);
    }

    public final void showProof(int page, String roundId, String cursor) {
        // Page 3 or higher gets an explanation instead of a proof fetch.
        if (page >= 3) {
            UiBuilder.showInfoDialog(activity, "Conferência das pedras", "A prova fica disponível depois de encerrar a mão.");
            return;
        }
        // A null cursor requests without a before parameter. Otherwise the cursor is URI-encoded
        // into before. The verifier receives the round ID and the page number for handling the
        // reply.
        this.api.fetch("/proof?code=" + this.roomCode + (cursor == null ? "" : "&before=" + Uri.encode(cursor)), new RoundProofVerifier(this, roundId, page, 5));
    }
}
