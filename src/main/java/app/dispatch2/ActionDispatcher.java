package app.dispatch2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.Trace;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.lifecycle.h0_2;

import app.club.ActionGuard;
import app.club.ActivityCallback;
import app.club.ApiClient;
import app.club.CancellableRequest;
import app.club.ChatDialogController;
import app.club.ClubActionTask;
import app.club.ClubEditorState;
import app.club.ClubScreen;
import app.club.DominoGame;
import app.club.EventListener;
import app.club.InsetsPaddingListener;
import app.club.IconView;
import app.club.LeagueScreen;
import app.club.LowHighPair;
import app.club.MainActivityRunnable2;
import app.club.PlayerAvatarView;
import app.club.PushNotificationManager;
import app.club.ResultPair;
import app.club.RoomTimer;
import app.club.TransferPageClickListener;
import app.club.UiBuilder;
import app.tournament.TournamentDialog;

import com.galronor.app.MainActivity;
import com.galronor.app.NativeMessagingService;
import com.google.firebase.FirebaseCommonRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import n4.n_2;

import org.json.JSONArray;
import org.json.JSONObject;

/** Dispatches runtime operations by task kind. */
public final class ActionDispatcher
        implements d3.b_2, n4.d_2, n4.c_2, n4.a_2, s4.d_2, EventListener, ActionGuard {
    /**
     * Selects the branch in every callback method; the numbers are shared across interfaces, so a
     * kind is only meaningful for the callback it was built for.
     */
    public final int kind;
    /**
     * Cast to a different type in each branch; pairing a kind with the wrong target or payload
     * type fails with ClassCastException when the callback fires.
     */
    public final Object target;
    public final Object payload;

    /**
     * Argument order is target, kind, payload, not the field order.
     */
    public ActionDispatcher(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onEvent(String error, JSONObject data) {
        switch (this.kind) {
            case 8: {
                ChatDialogController chat = (ChatDialogController) this.target;
                String previousCursor = (String) this.payload;
                Set<String> hidden = chat.reportedIds;
                java.util.Map<String, JSONObject> items = chat.messagesById;
                // Cleared before the open check so a chat closed mid-request is not left marked as
                // loading.
                chat.loading = false;
                if (chat.isChatOpen()) {
                    if (error != null) {
                        chat.loadingText.setText("Não foi possível atualizar: " + error);
                    } else {
                        JSONArray messages = data.optJSONArray("messages");
                        JSONArray deletedIds = data.optJSONArray("hiddenMessageIDs");
                        // Hidden IDs are recorded before merging, so a message hidden and returned
                        // in the same response is still dropped by the check below.
                        if (deletedIds != null) {
                            for (int i = 0; i < deletedIds.length(); i++) {
                                hidden.add(deletedIds.optString(i));
                                items.remove(deletedIds.optString(i));
                            }
                        }
                        if (messages != null) {
                            for (int i = 0; i < messages.length(); i++) {
                                JSONObject message = messages.optJSONObject(i);
                                // Skips null entries, senders listed in pendingIds and hidden IDs;
                                // a repeated id replaces the earlier entry because the map is
                                // keyed by id.
                                if (message != null && !chat.pendingIds.contains(message.optString("by"))
                                        && !hidden.contains(message.optString("id"))) {
                                    items.put(message.optString("id"), message);
                                }
                            }
                        }
                        // The cursor is only replaced when paging back (previousCursor non-null)
                        // or while at most 50 messages are held. A periodic refresh with 60
                        // messages cached leaves oldestId alone, so it cannot reset where "load
                        // more" continues from.
                        if (previousCursor != null || items.size() <= 50) {
                            // A null nextCursor becomes "", which disables the load-more button
                            // below and hides it in table chats.
                            chat.oldestId = data.isNull("nextCursor") ? "" : data.optString("nextCursor");
                        }
                        chat.loadingText.setText(items.isEmpty() ? "Ainda não há mensagens."
                                : "Toque e segure uma mensagem para denunciar ou bloquear.");
                        chat.renderMessages();
                    }
                    chat.loadMoreButton.setEnabled(!chat.oldestId.isEmpty());
                    if (chat.isTable) {
                        chat.loadMoreButton.setVisibility(chat.oldestId.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                    // The next refresh is scheduled 3000 ms after each response, error or not, but
                    // only while the chat is open, so polling stops once it closes.
                    if (chat.autoScroll) {
                        chat.handler.postDelayed(chat.pollRunnable, 3000L);
                    }
                }
                return;
            }
            case 9: {
                ClubScreen screen = (ClubScreen) this.target;
                Runnable done = (Runnable) this.payload;
                // Cleared even when the screen is closed so later actions are not blocked.
                screen.pending = false;
                if (!screen.closed) {
                    // The callback and lobby reload run only on success.
                    if (error != null) screen.showMessage(error);
                    else {
                        if (done != null) done.run();
                        screen.loadLobby();
                    }
                }
                return;
            }
            case 10: {
                ClubScreen screen = (ClubScreen) this.target;
                // Read at call time, so whatever action[0] holds when the response arrives is what
                // runs; unlike other kinds this does not check screen.closed.
                Runnable[] action = (Runnable[]) this.payload;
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
                if (!screen.closed) {
                    if (error != null) screen.showMessage(error);
                    else {
                        LinearLayout content = UiBuilder.column(act, 12);
                        TextView intro = UiBuilder.label(act,
                                "Envios, devoluções e taxas do clube. Resultados das partidas ficam no desempenho.", 11,
                                false);
                        intro.setTextColor(0xff65594b);
                        UiBuilder.addSpaced(content, intro, 0);
                        JSONArray rows = data.optJSONArray("transfers");
                        if (rows != null) {
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject item = rows.optJSONObject(i);
                                if (item != null) UiBuilder.addSpaced(content, UiBuilder.transferRow(act, item), 12);
                            }
                        }
                        // Shown for both a missing array and an empty one.
                        if (rows == null || rows.length() == 0) {
                            UiBuilder.addSpaced(content,
                                    UiBuilder.label(act, "Nenhuma movimentação registrada", 13, false), 24);
                        }
                        // "Load more" appears only for a non-null, non-empty cursor; the handler
                        // gets the content column so further pages append to the same list.
                        if (!data.isNull("nextCursor") && !data.optString("nextCursor").isEmpty()) {
                            Button more = UiBuilder.button(act, "CARREGAR MAIS", true);
                            UiBuilder.addSpaced(content, more, 18);
                            more.setOnClickListener(new TransferPageClickListener(screen, more, data, query, content));
                        }
                        // The subtitle shows the server's total, which can exceed the rows on this
                        // page.
                        int total = data.optInt("total");
                        Dialog dialog = new Dialog(act);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LinearLayout shell = UiBuilder.column(act, 0);
                        shell.setBackgroundColor(0xfff7f1e7);
                        LinearLayout headerRow = new LinearLayout(act);
                        headerRow.setGravity(Gravity.CENTER_VERTICAL);
                        headerRow.setPadding(UiBuilder.dp(act, 12), 0, UiBuilder.dp(act, 12), 0);
                        headerRow.setBackground(UiBuilder.surface(act, false, false));
                        headerRow.setElevation(UiBuilder.dp(act, 6));
                        IconView icon = new IconView(act, "history");
                        icon.setBackground(UiBuilder.surface(act, true, false));
                        headerRow.addView(icon,
                                new LinearLayout.LayoutParams(UiBuilder.dp(act, 44), UiBuilder.dp(act, 44)));
                        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        LinearLayout titles = UiBuilder.column(act, 0);
                        titles.setPadding(UiBuilder.dp(act, 10), 0, UiBuilder.dp(act, 8), 0);
                        TextView title = UiBuilder.label(act, "Histórico de energia", 18, true);
                        title.setTypeface(Typeface.create("serif", Typeface.BOLD));
                        title.setTextColor(0xfffff2cf);
                        titles.addView(title);
                        TextView subtitle = UiBuilder.label(act, total + " movimentos registrados", 10, false);
                        subtitle.setTextColor(0xffe8c889);
                        UiBuilder.addSpaced(titles, subtitle, 4);
                        headerRow.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        TextView close = UiBuilder.label(act, "\u00d7", 20, true);
                        close.setGravity(Gravity.CENTER);
                        close.setTextColor(0xffffe5a3);
                        close.setBackground(UiBuilder.surface(act, true, false));
                        UiBuilder.setAction(close, "Fechar Histórico de energia", new h0_2(14, dialog));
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
                        // The window can be null, so layout, transparent background and bar colors
                        // are set only when it exists, and only after show().
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            window.setStatusBarColor(0xfff7f1e7);
                            window.setNavigationBarColor(0xfff7f1e7);
                        }
                        // Insets are requested again after the listener is attached so the padding
                        // is applied without waiting for the next insets change.
                        shell.setOnApplyWindowInsetsListener(new InsetsPaddingListener(2));
                        shell.requestApplyInsets();
                        UiBuilder.animateIn(content);
                    }
                }
                return;
            }
            case 12: {
                ClubScreen screen = (ClubScreen) this.target;
                JSONObject member = (JSONObject) this.payload;
                MainActivity act = screen.activity;
                if (!screen.closed) {
                    if (error != null) screen.showMessage(error);
                    else {
                        LinearLayout content = UiBuilder.column(act, 18);
                        content.addView(new PlayerAvatarView(act, data, 0),
                                new LinearLayout.LayoutParams(UiBuilder.dp(act, 85), UiBuilder.dp(act, 85)));
                        UiBuilder.addSpaced(content,
                                UiBuilder.profileCard(act, "ID " + data.optString("playerID"), data.optString("name"),
                                        ClubScreen.roleLabel(data.optString("role"))),
                                12);
                        JSONObject stats = data.optJSONObject("stats");
                        if (stats != null) {
                            screen.addMenuRow(content, "Desempenho", stats.optInt("rounds") + " mãos · "
                                    + stats.optInt("wins") + " vitórias · " + stats.optInt("ties") + " empates\nResultado "
                                    + UiBuilder.formatSignedEnergy(stats.optLong("net")) + " energia", null);
                        }
                        screen.addMenuRow(content, "Energia disponível",
                                UiBuilder.formatEnergy(data.optLong("balance")), null);
                        // The trailing number is the ClubActionTask kind; each row must keep its
                        // number or it triggers a different action.
                        screen.addMenuRow(content, "Enviar energia", "Da reserva do clube, com taxa de 5%",
                                new ClubActionTask(screen, member, 8));
                        // Reclaim, role, agent and agent-funding rows are owner-only; role and
                        // agent rows are never offered for the owner member.
                        if (screen.isOwner()) {
                            screen.addMenuRow(content, "Recolher energia",
                                    "Carteira disponível para a reserva, com taxa de 5%",
                                    new ClubActionTask(screen, member, 9));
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
                                                : UiBuilder.formatEnergy(member.optLong("agentDailyLimit")),
                                        new ClubActionTask(screen, member, 13));
                            }
                        }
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
                                                    + " · " + UiBuilder.formatSignedEnergy(row.optLong("net")),
                                            null);
                            }
                        }
                        UiBuilder.showSheet(act, "Perfil do membro", content, true);
                    }
                }
                return;
            }
            case 13: {
                LeagueScreen screen = (LeagueScreen) this.target;
                Runnable success = (Runnable) this.payload;
                screen.busy = false;
                if (!screen.activity.isDestroyed()) {
                    if (error != null) screen.showMessage(error);
                    else {
                        // onDone runs before the caller's success callback; neither runs after the
                        // activity is destroyed, but busy is always cleared.
                        screen.onDone.run();
                        success.run();
                    }
                }
                return;
            }
            case 14: {
                ClubEditorState editor = (ClubEditorState) this.target;
                Button submit = (Button) this.payload;
                // busy is always reset; the button is re-enabled on both outcomes only while the
                // editor is open, and the dialog is dismissed only on success so the user can
                // retry.
                editor.busy = false;
                if (!editor.closed) {
                    submit.setEnabled(true);
                    if (error != null) UiBuilder.showError(editor.activity, "Casa do clube", error);
                    else {
                        editor.onDone.run();
                        editor.dialog.dismiss();
                    }
                }
                return;
            }
            case 15: {
                k5.y_2 holder = (k5.y_2) this.target;
                ActivityCallback success = (ActivityCallback) this.payload;
                CancellableRequest task = (CancellableRequest) holder.g;
                // Request state is reset before the error check so another sign-in can start after
                // a failure.
                task.cancelled = false;
                task.signal = null;
                if (error != null) {
                    UiBuilder.showDialog(task.activity, "Entrar com Google", error, "Entendi", null, null, null);
                    return;
                }
                success.accept(data);
                return;
            }
            case 16: {
                NativeMessagingService service = (NativeMessagingService) this.target;
                ApiClient api = (ApiClient) this.payload;
                // Static read kept from the original; the value is not used.
                int id = NativeMessagingService.requestCode;
                // The stored token is removed only on success.
                if (error == null) {
                    service.getSharedPreferences("galronor.native.push.v1", Context.MODE_PRIVATE)
                            .edit()
                            .remove("registeredToken")
                            .apply();
                }
                // The client is closed and its executor shut down on both outcomes, so this
                // ApiClient cannot be reused.
                api.closed = true;
                api.executor.shutdownNow();
                return;
            }
            case 19: {
                PushNotificationManager push = (PushNotificationManager) this.target;
                MainActivityRunnable2 onDone = (MainActivityRunnable2) this.payload;
                if (error != null) UiBuilder.showDialog(push.activity, "Conta", error, "Entendi", null, null, null);
                else {
                    // Throws NullPointerException if push is null; on success only onDone runs.
                    push.getClass();
                    onDone.run();
                }
                return;
            }
            // Every kind not listed above lands here and is treated as a tournament action.
            default: {
                TournamentDialog dialog = (TournamentDialog) this.target;
                Runnable reload = (Runnable) this.payload;
                dialog.busy = false;
                Activity act = (Activity) dialog.activity;
                if (!act.isDestroyed()) {
                    if (error != null) UiBuilder.showError(act, "Torneios", error);
                    else {
                        ((Runnable) dialog.onDone).run();
                        if (reload != null) reload.run();
                        dialog.reloadTournaments();
                    }
                }
                return;
            }
        }
    }

    @Override
    public Object c(a3.d_2 container) {
        switch (this.kind) {
            case 6: {
                String id = (String) this.target;
                f5.g_2 provider = (f5.g_2) this.payload;
                Context context = container.a(Context.class);
                String value;
                // First matching platform feature wins; a device reporting none yields "".
                switch (provider.d) {
                    case 7: {
                        android.content.pm.ApplicationInfo info = context.getApplicationInfo();
                        // A missing ApplicationInfo gives "" rather than a number.
                        value = info == null ? "" : String.valueOf(info.targetSdkVersion);
                        break;
                    }
                    case 8: {
                        android.content.pm.ApplicationInfo info = context.getApplicationInfo();
                        value = info == null ? "" : String.valueOf(info.minSdkVersion);
                        break;
                    }
                    case 9: {
                        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
                            value = "tv";
                        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
                            value = "watch";
                        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
                            value = "auto";
                        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_EMBEDDED)) {
                            value = "embedded";
                        } else {
                            value = "";
                        }
                        break;
                    }
                    default: {
                        // The installer name is null when the platform has no installer on record;
                        // that is reported as "".
                        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        value = installer == null ? "" : FirebaseCommonRegistrar.a(installer);
                        break;
                    }
                }
                return new m5.a_2(id, value);
            }
            default: {
                String name = (String) this.target;
                s4.b_2 provider = (s4.b_2) this.payload;
                try {
                    // endSection sits in finally so the trace section is closed on this thread
                    // even when the factory throws.
                    Trace.beginSection(name);
                    return provider.f.c(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    @Override
    public Object d() {
        switch (this.kind) {
            case 0: {
                b3.i_2 sync = (b3.i_2) this.target;
                ArrayList ids = (ArrayList) this.payload;
                c3.d_2 database = (c3.d_2) sync.c;
                c3.i_2 db = (c3.i_2) database;
                db.getClass();
                // No statement is compiled for an empty id list.
                if (ids.iterator().hasNext()) {
                    String query = "DELETE FROM events WHERE _id in " + c3.i_2.g(ids);
                    SQLiteStatement stmt = db.a().compileStatement(query);
                    stmt.execute();
                }
                return null;
            }
            default: {
                b3.i_2 sync = (b3.i_2) this.target;
                HashMap<String, Integer> ids = (HashMap<String, Integer>) this.payload;
                for (Map.Entry<String, Integer> entry : ids.entrySet()) {
                    c3.c_2 database = (c3.c_2) sync.i;
                    // Unboxing throws NullPointerException for a null value; the map key is stored
                    // as the reason for that id.
                    long id = entry.getValue();
                    String error = entry.getKey();
                    c3.i_2 db = (c3.i_2) database;
                    db.e(id, y2.c_2.INVALID_PAYLOD, error);
                }
                return null;
            }
        }
    }

    @Override
    public Object e(n_2 task) {
        k5.j_2 cache = (k5.j_2) this.target;
        String key = (String) this.payload;
        // Removal happens under the cache's monitor; the task is returned unchanged.
        synchronized (cache) {
            ((m.e_2) cache.b).remove(key);
            return task;
        }
    }

    @Override
    public void f(Exception error) {
        switch (this.kind) {
            case 2: {
                j1.d_2 request = (j1.d_2) this.target;
                CancellationSignal signal = (CancellationSignal) this.payload;
                String err;
                if (error instanceof n3.e_2) {
                    n3.e_2 cause = (n3.e_2) error;
                    // Only an n3.e_2 whose code is in i1.d_2.b is reported as interrupted; every
                    // other exception, including unrelated types, maps to no credentials.
                    err = i1.d_2.b.contains(cause.d.d) ? "GET_INTERRUPTED" : "GET_NO_CREDENTIALS";
                } else {
                    err = "GET_NO_CREDENTIALS";
                }
                // The message prefix tells the begin-sign-in path apart from the sign-in-intent
                // path below.
                String message = "During begin sign in, failure response from one tap: " + error.getMessage();
                d1.f_2 result;
                switch (err) {
                    case "GET_NO_CREDENTIALS": {
                        result = new d1.h_2(message);
                        break;
                    }
                    case "GET_INTERRUPTED": {
                        result = new d1.e_2(message, 1);
                        break;
                    }
                    case "GET_CANCELED_TAG": {
                        result = new d1.d_2(message);
                        break;
                    }
                    default: {
                        result = new d1.e_2(message, 3);
                        break;
                    }
                }
                CredentialProviderPlayServicesImpl.Companion companion = CredentialProviderPlayServicesImpl.Companion;
                companion.getClass();
                if (!h1.e_2.a(signal)) {
                    request.e().execute(new j1.a_2(request, result, 0));
                }
                return;
            }
            default: {
                l1.b_2 request = (l1.b_2) this.target;
                CancellationSignal signal = (CancellationSignal) this.payload;
                String err;
                if (error instanceof n3.e_2) {
                    n3.e_2 cause = (n3.e_2) error;
                    err = i1.d_2.b.contains(cause.d.d) ? "GET_INTERRUPTED" : "GET_NO_CREDENTIALS";
                } else {
                    err = "GET_NO_CREDENTIALS";
                }
                // Same classification as kind 2, but for the sign-in-intent path, posting through
                // f() instead of e().
                String message = "During get sign-in intent, failure response from one tap: " + error.getMessage();
                d1.f_2 result;
                switch (err) {
                    case "GET_NO_CREDENTIALS": {
                        result = new d1.h_2(message);
                        break;
                    }
                    case "GET_INTERRUPTED": {
                        result = new d1.e_2(message, 1);
                        break;
                    }
                    case "GET_CANCELED_TAG": {
                        result = new d1.d_2(message);
                        break;
                    }
                    default: {
                        result = new d1.e_2(message, 3);
                        break;
                    }
                }
                CredentialProviderPlayServicesImpl.Companion companion = CredentialProviderPlayServicesImpl.Companion;
                companion.getClass();
                if (!h1.e_2.a(signal)) {
                    request.f().execute(new l1.a_2(request, result, 1));
                }
                return;
            }
        }
    }

    @Override
    public void h(n_2 task) {
        k5.g_2 receiver = (k5.g_2) this.target;
        Intent intent = (Intent) this.payload;
        receiver.a(intent);
    }

    @Override
    public boolean run() {
        switch (this.kind) {
            case 17: {
                RoomTimer dialog = (RoomTimer) this.target;
                ResultPair spot = (ResultPair) this.payload;
                DominoGame game = dialog.game;
                int player = game.currentPlayer;
                LowHighPair source = spot.source;
                // Tile IDs encode the pair as low * 7 + high.
                int tile = source.low * 7 + source.high;
                String end = spot.key;
                return game.playTile(player, tile, end);
            }
            default: {
                RoomTimer dialog = (RoomTimer) this.target;
                JSONObject payload = (JSONObject) this.payload;
                // Always plays as player 0; a missing tileID becomes -1 and a missing end becomes
                // "", leaving playTile to decide.
                return dialog.game.playTile(0, payload.optInt("tileID", -1), payload.optString("end"));
            }
        }
    }
}
