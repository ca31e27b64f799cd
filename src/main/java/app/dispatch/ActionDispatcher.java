/*
 * Routes the outcome of asynchronous club, chat, league, upload, sign-in, push and tournament
 * requests to the screen that started them, and plays domino tiles on demand. Each instance is a
 * small callback whose kind picks one branch, and that branch casts target and payload to the
 * types it needs. onEvent receives an error string or a JSON result. Most of its branches first
 * clear the target's in-flight flag, then do nothing if the target has closed, then show the error
 * or apply the data. run plays a tile in the room's match and returns the boolean from playTile.
 */
package app.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.club.ActionGuard;
import app.club.ApiClient;
import app.club.CancellableRequest;
import app.club.ChatDialogController;
import app.club.ClubActionTask;
import app.club.ClubScreen;
import app.club.DominoGame;
import app.club.EventListener;
import app.club.InsetsPaddingListener;
import app.club.IconView;
import app.club.LeagueScreen;
import app.club.LowHighPair;
import app.club.PhotoUploader;
import app.club.PlayerAvatarView;
import app.club.PushNotificationManager;
import app.club.ResultPair;
import app.club.RoomTimer;
import app.club.TransferPageClickListener;
import app.club.UiBuilder;
import app.club.UiTask;
import app.tournament.TournamentDialog;

import com.galronor.app.MainActivity;
import com.galronor.app.NativeMessagingService;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Dispatches runtime operations by task kind. */
public final class ActionDispatcher
        implements EventListener, ActionGuard {
    /**
     * Picks the branch: onEvent handles 8 to 16 and 19 and treats every other value as a
     * tournament callback, while run handles 17 and treats every other value as a raw JSON move.
     * The caller must pair each kind with a target and payload of the matching types, or the casts
     * below throw ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Parameter order is target, kind, payload, which differs from the field order, so check call
     * sites against this signature.
     */
    public ActionDispatcher(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * When error is non-null the request failed and data is not read. Each branch reads data only
     * after that check.
     */
    @Override
    public void onEvent(String error, JSONObject data) {
        // Kind 17 and any unlisted value reach the default branch, which assumes a
        // TournamentDialog target.
        switch (this.kind) {
            case 8: {
                ChatDialogController chat = (ChatDialogController) this.target;
                // A null cursor marks a refresh of the newest messages, and a non-null one marks a
                // request for an older page.
                String previousCursor = (String) this.payload;
                Set<String> hidden = chat.reportedIds;
                Map<String, JSONObject> items = chat.messagesById;
                // Cleared before the open check, so a closed chat is not left marked as loading
                // and a later poll can start.
                chat.loading = false;
                if (chat.isChatOpen()) {
                    if (error != null) {
                        chat.loadingText.setText("Não foi possível atualizar: " + error);
                    } else {
                        JSONArray messages = data.optJSONArray("messages");
                        JSONArray deletedIds = data.optJSONArray("hiddenMessageIDs");
                        // Hidden IDs are applied before new messages are merged, so a message
                        // listed as hidden in this response is never shown. The IDs also stay in
                        // the hidden set for later responses.
                        if (deletedIds != null) {
                            for (int i = 0; i < deletedIds.length(); i++) {
                                hidden.add(deletedIds.optString(i));
                                items.remove(deletedIds.optString(i));
                            }
                        }
                        if (messages != null) {
                            for (int i = 0; i < messages.length(); i++) {
                                JSONObject message = messages.optJSONObject(i);
                                // Messages whose author is in pendingIds, or whose id is hidden,
                                // are skipped. The map is keyed by id, so a message sent again
                                // replaces its earlier copy and no duplicate appears.
                                if (message != null && !chat.pendingIds.contains(message.optString("by"))
                                        && !hidden.contains(message.optString("id"))) {
                                    items.put(message.optString("id"), message);
                                }
                            }
                        }
                        // The cursor moves when an older page was requested, or when no more than
                        // 50 messages are cached. For example, a plain poll with 60 cached
                        // messages keeps the existing oldestId. A JSON null nextCursor becomes
                        // empty, which means there are no more pages.
                        if (previousCursor != null || items.size() <= 50) {
                            chat.oldestId = data.isNull("nextCursor") ? "" : data.optString("nextCursor");
                        }
                        chat.loadingText.setText(items.isEmpty() ? "Ainda não há mensagens."
                                : "Toque e segure uma mensagem para denunciar ou bloquear.");
                        chat.renderMessages();
                    }
                    // Also runs after an error, so the button follows the last known cursor.
                    // oldestId must be non-null here.
                    chat.loadMoreButton.setEnabled(!chat.oldestId.isEmpty());
                    // When table is false, visibility is left as it is and only the enabled state
                    // changes.
                    if (chat.table) {
                        chat.loadMoreButton.setVisibility(chat.oldestId.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                    // The next poll is scheduled 3000 ms after every response, failed ones
                    // included, but only while the chat is open and autoScroll is set.
                    if (chat.autoScroll) {
                        chat.handler.postDelayed(chat.pollRunnable, 3000L);
                    }
                }
                return;
            }
            case 9: {
                ClubScreen screen = (ClubScreen) this.target;
                Runnable done = (Runnable) this.payload;
                // Cleared even when the screen has closed, so a later request is not blocked.
                screen.pending = false;
                if (!screen.closed) {
                    if (error != null) screen.showMessage(error);
                    else {
                        // The optional callback runs before the lobby reload, so its effects show
                        // in the refreshed lobby.
                        if (done != null) done.run();
                        screen.loadLobby();
                    }
                }
                return;
            }
            case 10: {
                ClubScreen screen = (ClubScreen) this.target;
                Runnable[] action = (Runnable[]) this.payload;
                // There is no closed check here: on success action[0] runs whatever the screen's
                // state. The array must hold a non-null first element.
                screen.pending = false;
                if (error != null) {
                    screen.showMessage(error);
                    return;
                }
                action[0].run();
                return;
            }
            case 11: {
                ClubScreen screen = (ClubScreen) this.target;
                String query = (String) this.payload;
                MainActivity act = screen.activity;
                // This branch leaves the pending flag alone and builds a transfer history dialog
                // from the response.
                if (!screen.closed) {
                    if (error != null) screen.showMessage(error);
                    else {
                        LinearLayout content = UiBuilder.makeVerticalLayout(act, 12);
                        TextView intro = UiBuilder.makeTextView(act,
                                "Envios, devoluções e taxas do clube. Resultados das partidas ficam no desempenho.", 11,
                                false);
                        intro.setTextColor(0xff65594b);
                        UiBuilder.addWithTopMargin(content, intro, 0);
                        JSONArray rows = data.optJSONArray("transfers");
                        if (rows != null) {
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject item = rows.optJSONObject(i);
                                // Null entries in the array are skipped. They still count toward
                                // the length, so they do not bring up the empty placeholder below.
                                if (item != null) UiBuilder.addWithTopMargin(content, UiBuilder.buildTransactionRow(act, item), 12);
                            }
                        }
                        // The placeholder appears only when the array is missing or has zero
                        // length.
                        if (rows == null || rows.length() == 0) {
                            UiBuilder.addWithTopMargin(content,
                                    UiBuilder.makeTextView(act, "Nenhuma movimentação registrada", 13, false), 24);
                        }
                        // "Load more" appears only when nextCursor is present and non-empty. Its
                        // listener receives the response, the query and the content layout it
                        // appends to.
                        if (!data.isNull("nextCursor") && !data.optString("nextCursor").isEmpty()) {
                            Button more = UiBuilder.makeButton(act, "CARREGAR MAIS", true);
                            UiBuilder.addWithTopMargin(content, more, 18);
                            more.setOnClickListener(new TransferPageClickListener(screen, more, data, query, content));
                        }
                        // optInt gives 0 when total is missing, so the subtitle then reads "0
                        // movimentos registrados".
                        int total = data.optInt("total");
                        Dialog dialog = new Dialog(act);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LinearLayout shell = UiBuilder.makeVerticalLayout(act, 0);
                        shell.setBackgroundColor(0xfff7f1e7);
                        LinearLayout headerRow = new LinearLayout(act);
                        headerRow.setGravity(Gravity.CENTER_VERTICAL);
                        headerRow.setPadding(UiBuilder.dp(act, 12), 0, UiBuilder.dp(act, 12), 0);
                        headerRow.setBackground(UiBuilder.headerBackground(act, false, false));
                        headerRow.setElevation(UiBuilder.dp(act, 6));
                        IconView icon = new IconView(act, "history");
                        icon.setBackground(UiBuilder.headerBackground(act, true, false));
                        headerRow.addView(icon,
                                new LinearLayout.LayoutParams(UiBuilder.dp(act, 44), UiBuilder.dp(act, 44)));
                        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        LinearLayout titles = UiBuilder.makeVerticalLayout(act, 0);
                        titles.setPadding(UiBuilder.dp(act, 10), 0, UiBuilder.dp(act, 8), 0);
                        TextView title = UiBuilder.makeTextView(act, "Histórico de energia", 18, true);
                        title.setTypeface(Typeface.create("serif", Typeface.BOLD));
                        title.setTextColor(0xfffff2cf);
                        titles.addView(title);
                        TextView subtitle = UiBuilder.makeTextView(act, total + " movimentos registrados", 10, false);
                        subtitle.setTextColor(0xffe8c889);
                        UiBuilder.addWithTopMargin(titles, subtitle, 4);
                        headerRow.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        TextView close = UiBuilder.makeTextView(act, "\u00d7", 20, true);
                        close.setGravity(Gravity.CENTER);
                        close.setTextColor(0xffffe5a3);
                        close.setBackground(UiBuilder.headerBackground(act, true, false));
                        // The close label gets a button role and description for accessibility,
                        // and its click task holds a reference to this dialog.
                        UiBuilder.makeAccessibleButton(close, "Fechar Histórico de energia", new UiTask(14, dialog));
                        headerRow.addView(close,
                                new LinearLayout.LayoutParams(UiBuilder.dp(act, 44), UiBuilder.dp(act, 44)));
                        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(act, 76));
                        headerLp.setMargins(UiBuilder.dp(act, 12), UiBuilder.dp(act, 12), UiBuilder.dp(act, 12),
                                UiBuilder.dp(act, 12));
                        shell.addView(headerRow, headerLp);
                        ScrollView body = new ScrollView(act);
                        body.setVerticalScrollBarEnabled(false);
                        body.addView(content);
                        shell.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                        dialog.setContentView(shell);
                        dialog.show();
                        // Window settings are applied after show(), and getWindow is null-checked
                        // before use.
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            window.setStatusBarColor(0xfff7f1e7);
                            window.setNavigationBarColor(0xfff7f1e7);
                        }
                        // requestApplyInsets triggers the first insets pass, so the listener pads
                        // the shell right away and not only on a later change.
                        shell.setOnApplyWindowInsetsListener(new InsetsPaddingListener(2));
                        shell.requestApplyInsets();
                        // The entrance animation runs on the scrolling content only, so the header
                        // stays still.
                        UiBuilder.animateEntrance(content);
                    }
                }
                return;
            }
            case 12: {
                ClubScreen screen = (ClubScreen) this.target;
                // Payload is the member's row from the club list, and data is the fetched profile.
                // Role checks read the row, while name, stats and balance come from the profile.
                JSONObject member = (JSONObject) this.payload;
                MainActivity act = screen.activity;
                if (!screen.closed) {
                    if (error != null) screen.showMessage(error);
                    else {
                        LinearLayout content = UiBuilder.makeVerticalLayout(act, 18);
                        content.addView(new PlayerAvatarView(act, data, 0),
                                new LinearLayout.LayoutParams(UiBuilder.dp(act, 85), UiBuilder.dp(act, 85)));
                        UiBuilder.addWithTopMargin(content,
                                UiBuilder.buildGuideHeader(act, "ID " + data.optString("playerID"), data.optString("name"),
                                        ClubScreen.roleLabel(data.optString("role"))),
                                12);
                        JSONObject stats = data.optJSONObject("stats");
                        if (stats != null) {
                            // Rows passed a null task show information only. Each ClubActionTask
                            // carries a numeric code that tells its action apart.
                            screen.addMenuRow(content, "Desempenho", stats.optInt("rounds") + " mãos · "
                                    + stats.optInt("wins") + " vitórias · " + stats.optInt("ties") + " empates\nResultado "
                                    + UiBuilder.formatSignedAmount(stats.optLong("net")) + " energia", null);
                        }
                        screen.addMenuRow(content, "Energia disponível",
                                UiBuilder.formatAmount(data.optLong("balance")), null);
                        screen.addMenuRow(content, "Enviar energia", "Da reserva do clube, com taxa de 5%",
                                new ClubActionTask(screen, member, 8));
                        // Sending energy is offered to every viewer. Collecting energy, and every
                        // option below that needs ownership, appears only when the viewer owns the
                        // club.
                        if (screen.isOwner()) {
                            screen.addMenuRow(content, "Recolher energia",
                                    "Carteira disponível para a reserva, com taxa de 5%",
                                    new ClubActionTask(screen, member, 9));
                            // Role and agent options are hidden when the member is an owner. The
                            // agent refill and daily limit appear only for members whose role is
                            // "agent".
                            if (!"owner".equals(member.optString("role"))) {
                                screen.addMenuRow(content, "Função do membro",
                                        ClubScreen.roleLabel(member.optString("role")),
                                        new ClubActionTask(screen, member, 10));
                                screen.addMenuRow(content, "Agente responsável",
                                        "Vincular ou desvincular jogador", new ClubActionTask(screen, member, 11));
                            }
                            if ("agent".equals(member.optString("role"))) {
                                screen.addMenuRow(content, "Abastecer agente",
                                        "Reserva para carteira de agente · taxa de 5%",
                                        new ClubActionTask(screen, member, 12));
                                screen.addMenuRow(content, "Limite diário do agente",
                                        member.isNull("agentDailyLimit") ? "Sem limite"
                                                : UiBuilder.formatAmount(member.optLong("agentDailyLimit")),
                                        new ClubActionTask(screen, member, 13));
                            }
                        }
                        // Diamond transfers and personal notices require an owner viewer and a
                        // member who is not an owner.
                        if (screen.isOwner() && !"owner".equals(member.optString("role"))) {
                            screen.addMenuRow(content, "Enviar diamantes",
                                    "Da sua carteira pessoal para este membro",
                                    new ClubActionTask(screen, member, 14));
                        }
                        screen.addMenuRow(content, "Histórico de energia", "Movimentações confirmadas",
                                new ClubActionTask(screen, member, 15));
                        if (screen.isOwner() && !"owner".equals(member.optString("role"))) {
                            screen.addMenuRow(content, "Aviso pessoal",
                                    "Enviar mensagem à caixa de entrada deste jogador",
                                    new ClubActionTask(screen, member, 0));
                        }
                        JSONArray recent = data.optJSONArray("recentRounds");
                        if (recent != null) {
                            for (int i = 0; i < recent.length(); i++) {
                                JSONObject row = recent.optJSONObject(i);
                                if (row != null)
                                    screen.addMenuRow(content, row.optString("table") + " · mão " + row.optInt("round"),
                                            (row.optBoolean("tied") ? "Empate" : row.optBoolean("won") ? "Vitória" : "Concluída")
                                                    + " · " + UiBuilder.formatSignedAmount(row.optLong("net")),
                                            null);
                            }
                        }
                        UiBuilder.showContentDialog(act, "Perfil do membro", content, true);
                    }
                }
                return;
            }
            case 13: {
                LeagueScreen screen = (LeagueScreen) this.target;
                Runnable success = (Runnable) this.payload;
                // Cleared before the destroyed check, so the screen is not left busy.
                screen.busy = false;
                if (!screen.activity.isDestroyed()) {
                    if (error != null) screen.showMessage(error);
                    else {
                        // The screen's onDone runs before the caller's success callback, and both
                        // must be non-null.
                        screen.onDone.run();
                        success.run();
                    }
                }
                return;
            }
            case 14: {
                PhotoUploader editor = (PhotoUploader) this.target;
                Button submit = (Button) this.payload;
                // saving (in flight) is always reset; the button is re-enabled on both outcomes
                // only while the editor is open (until closed is set), and the dialog is dismissed
                // only on success so the user can retry.
                editor.saving = false;
                if (!editor.closed) {
                    submit.setEnabled(true);
                    if (error != null) UiBuilder.showInfoDialog(editor.activity, "Casa do clube", error);
                    else {
                        // The listener runs before the dialog is dismissed, so it can still read
                        // the editor's state while the dialog is open.
                        editor.uploadListener.run();
                        editor.coverDialog.dismiss();
                    }
                }
                return;
            }
            case 15: {
                CancellableRequest task = (CancellableRequest) this.target;
                Consumer<JSONObject> success = (Consumer<JSONObject>) this.payload;
                // Both fields are reset before the outcome is handled, so a new sign-in can start
                // even while the error dialog is showing.
                task.inProgress = false;
                task.signal = null;
                if (error != null) {
                    UiBuilder.showMessageDialog(task.activity, "Entrar com Google", error, "Entendi", null, null, null);
                    return;
                }
                success.accept(data);
                return;
            }
            case 16: {
                NativeMessagingService service = (NativeMessagingService) this.target;
                ApiClient api = (ApiClient) this.payload;
                // The stored token is removed only on success, so after a failure the device still
                // counts as registered locally.
                if (error == null) {
                    service.getSharedPreferences("galronor.native.push.v1", Context.MODE_PRIVATE)
                            .edit()
                            .remove("registeredToken")
                            .apply();
                }
                // On both outcomes the client is marked closed and its executor is stopped with
                // shutdownNow, so this client instance ends after this response.
                api.closed = true;
                api.executor.shutdownNow();
                return;
            }
            case 19: {
                PushNotificationManager push = (PushNotificationManager) this.target;
                Runnable onDone = (Runnable) this.payload;
                // There is no busy flag to clear and no lifecycle check here. onDone must be
                // non-null on success.
                if (error != null) UiBuilder.showMessageDialog(push.activity, "Conta", error, "Entendi", null, null, null);
                else onDone.run();
                return;
            }
            default: {
                TournamentDialog dialog = (TournamentDialog) this.target;
                Runnable reload = (Runnable) this.payload;
                // Cleared before the destroyed check, so the dialog is not left busy.
                dialog.busy = false;
                Activity act = dialog.activity;
                if (!act.isDestroyed()) {
                    if (error != null) UiBuilder.showInfoDialog(act, "Torneios", error);
                    else {
                        // The dialog's own completion runs first, then the optional reload, then
                        // the tournament list reload.
                        dialog.onDone.run();
                        if (reload != null) reload.run();
                        dialog.reloadTournaments();
                    }
                }
                return;
            }
        }
    }

    @Override
    public boolean run() {
        switch (this.kind) {
            case 17: {
                RoomTimer dialog = (RoomTimer) this.target;
                ResultPair spot = (ResultPair) this.payload;
                DominoGame game = dialog.match;
                // The move is made for whichever player the match reports as current, not for a
                // fixed seat.
                int player = game.currentPlayer;
                // For example, a tile with low 2 and high 5 gets ID 2 * 7 + 5 = 19.
                LowHighPair source = spot.tile;
                // Tile IDs encode the pair as low * 7 + high.
                int tile = source.low * 7 + source.high;
                String end = spot.side;
                return game.playTile(player, tile, end);
            }
            default: {
                RoomTimer dialog = (RoomTimer) this.target;
                JSONObject payload = (JSONObject) this.payload;
                // Always plays as player 0. A missing tileID is passed as -1, and playTile decides
                // how to treat it.
                return dialog.match.playTile(0, payload.optInt("tileID", -1), payload.optString("end"));
            }
        }
    }
}
