package app.rive.runtime.kotlin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.datastore.preferences.protobuf.f_2;

import app.rive.runtime.kotlin.core.CDNAssetLoader;

import c3.i_2;

import com.galronor.app.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import k5.i0_2;
import k5.k0_2;
import k5.y_2;

import m3.g_2;

import n4.c_2;
import n4.e_2;

import o2.n_2;
import o2.o_2;
import o2.r_2;

import org.json.JSONArray;
import org.json.JSONObject;

import s4.d_2;

import app.tournament.TournamentDialog;

import u2.m_2;
import u2.u_2;

import app.club.AccountDialogs;
import app.club.EventListener;
import app.club.MainActivityResultCallback;
import ui.ModerationClickListener;
import app.club.PhotoUploader;
import app.club.PushNotificationManager;
import app.club.ResultListener;
import app.club.TournamentCreateRunnable;
import app.club.TournamentTestAction;
import app.club.UiBuilder;

import v2.j_2;

/**
 * Shared callback implementation; {@code kind} selects which behaviour runs for the given payload.
 */
public final class a_2 implements o_2, n_2, d3.b_2, e_2, n4.a_2, c_2, EventListener, ResultListener, d_2 {
    /**
     * Chooses the branch in every callback. Each branch casts payload to its own type, so a
     * mismatched kind and payload fails with ClassCastException when the callback runs.
     */
    public final int kind;
    public final Object payload;

    public a_2(int kind, Object obj) {
        this.kind = kind;
        this.payload = obj;
    }

    @Override
    public void b(r_2 error) {
        CDNAssetLoader.a((CDNAssetLoader) this.payload, error);
    }

    @Override
    public Object c(a3.d_2 container) {
        return this.payload;
    }

    @Override
    public void h(n4.n_2 task) {
        switch (this.kind) {
            case 9:
                i0_2.b((Intent) this.payload);
                return;
            case 10:
                ((k0_2) this.payload).b.d(null);
                return;
            default:
                ((ScheduledFuture) this.payload).cancel(false);
                return;
        }
    }

    @Override
    public void g(Object obj) {
        switch (this.kind) {
            case 6:
                CredentialProviderPlayServicesImpl.$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc((h1.d_2) this.payload, obj);
                return;
            // Kinds 7 and 12 behave the same. All kinds other than 6, 7 and 12 expect an m1.a_2
            // payload.
            case 7:
                ((h6.d_2) this.payload).invoke(obj);
                return;
            case 12:
                ((h6.d_2) this.payload).invoke(obj);
                return;
            default:
                ((m1.a_2) this.payload).invoke(obj);
                return;
        }
    }

    @Override
    public Object d() {
        int i = this.kind;
        Object obj = this.payload;
        switch (i) {
            case 2:
                i_2 scheduler = (i_2) (c3.c_2) obj;
                scheduler.getClass();
                int metricsDefault = y2.a_2.e;
                y_2 connectionRequest = new y_2();
                // This request is only a holder for fields that the row mapper in a3.b_2 fills.
                connectionRequest.e = null;
                connectionRequest.f = new ArrayList();
                connectionRequest.g = null;
                connectionRequest.d = "";
                HashMap hashMap = new HashMap();
                SQLiteDatabase db = scheduler.a();
                db.beginTransaction();
                try {
                    // The dropped-event rows are read inside a transaction and the built metrics
                    // are returned after commit.
                    y2.a_2 metrics = (y2.a_2) i_2.h(db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new a3.b_2(scheduler, hashMap, connectionRequest, 4));
                    db.setTransactionSuccessful();
                    return metrics;
                } finally {
                    db.endTransaction();
                }
            case 3:
                i_2 scheduler2 = (i_2) (c3.d_2) obj;
                // Rows older than now minus the retention value are expired. For example, with b()
                // = 10,000 and g.d = 3,000, rows with timestamp_ms below 7,000 are counted and
                // then deleted. Counting and deleting share one transaction and the same bound, so
                // the dropped totals match the rows removed.
                long cutoff = scheduler2.e.b() - scheduler2.g.d;
                SQLiteDatabase db2 = scheduler2.a();
                db2.beginTransaction();
                try {
                    String[] strArr = {String.valueOf(cutoff)};
                    Cursor cursor2 = db2.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", strArr);
                    try {
                        while (cursor2.moveToNext()) {
                            // Each transport's expired count is recorded as MESSAGE_TOO_OLD before
                            // the delete below removes those rows.
                            scheduler2.e(cursor2.getInt(0), y2.c_2.MESSAGE_TOO_OLD, cursor2.getString(1));
                        }
                    } finally {
                        cursor2.close();
                    }
                    int delete = db2.delete("events", "timestamp_ms < ?", strArr);
                    db2.setTransactionSuccessful();
                    return Integer.valueOf(delete);
                } finally {
                    db2.endTransaction();
                }
            case 4:
                i_2 scheduler3 = (i_2) (c3.c_2) ((b3.i_2) obj).i;
                SQLiteDatabase database = scheduler3.a();
                database.beginTransaction();
                try {
                    // The dropped counters are cleared and the upload time is stamped in one
                    // transaction. If either statement throws, endTransaction runs without the
                    // success mark and both changes roll back.
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + scheduler3.e.b()).execute();
                    database.setTransactionSuccessful();
                    database.endTransaction();
                    return null;
                } catch (Throwable th) {
                    database.endTransaction();
                    throw th;
                }
            default:
                y_2 connectionRequest2 = (y_2) obj;
                SQLiteDatabase db3 = ((i_2) (c3.d_2) connectionRequest2.e).a();
                db3.beginTransaction();
                ArrayList arrayList;
                try {
                    // DISTINCT with the join lists each context that still has at least one stored
                    // event, once.
                    Cursor cursor3 = db3.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                    try {
                        arrayList = new ArrayList();
                        while (cursor3.moveToNext()) {
                            a3.f_2 contextBuilder = j_2.a();
                            contextBuilder.s(cursor3.getString(1));
                            contextBuilder.g_3 = f3.a_2.b(cursor3.getInt(2));
                            String string = cursor3.getString(3);
                            // Null extras stay null; otherwise the column is Base64 text decoded
                            // with default flags.
                            contextBuilder.f = string == null ? null : Base64.decode(string, 0);
                            arrayList.add(contextBuilder.c());
                        }
                    } finally {
                        cursor3.close();
                    }
                    db3.setTransactionSuccessful();
                } finally {
                    db3.endTransaction();
                }
                // Each context is passed to connectionRequest2.f only after endTransaction. None
                // of these calls run while the read transaction is open.
                int size = arrayList.size();
                int i2 = 0;
                while (i2 < size) {
                    Object obj2 = arrayList.get(i2);
                    i2++;
                    j_2 transportContext = (j_2) obj2;
                    ((a3.f_2) connectionRequest2.f).q(transportContext, 1, false);
                }
                return null;
        }
    }

    @Override
    public Object e(n4.n_2 pendingTask) {
        a3.d_2 registrar = (a3.d_2) this.payload;
        registrar.getClass();
        // A successful task passes through without retry.
        if (pendingTask.j()) {
            return pendingTask;
        }
        Throwable th = pendingTask.g();
        // The message is checked for null and empty before contains() is called. Only this FID
        // error clears the cached file and retries once through j(); any other failure is returned
        // unchanged.
        if (th != null && !TextUtils.isEmpty(th.getMessage()) && th.getMessage().contains("FID_ALREADY_USED:")) {
            Log.w("FirebaseMessaging", "FID_ALREADY_USED Detected. Retrying with FID cache clearing!");
            ((f5.d_2) (f5.e_2) registrar.f).c.k().delete();
            return registrar.j();
        }
        return pendingTask;
    }

    @Override
    public void onEvent(String str, JSONObject jSONObject) {
        String str4;
        String str5;
        switch (this.kind) {
            case 14:
                AccountDialogs accountDialogs = (AccountDialogs) this.payload;
                MainActivity context = accountDialogs.activity;
                // A non-null str is an error message and is shown instead of the stats.
                if (str != null) {
                    UiBuilder.showMessageDialog(context, "Meu desempenho", str, "Entendi", null, null, null);
                } else {
                    LinearLayout createDialogLayout = UiBuilder.createColumn(context, 18);
                    UiBuilder.addView(createDialogLayout, UiBuilder.createHeader(context, "TRAJETÓRIA DO JOGADOR", "Cada mão conta", "Seus resultados registrados nas mesas do Galronor"), 0);
                    // The keys and labels are parallel arrays, so an entry added to one must be
                    // added to the other at the same index.
                    String[] strArr = {"club", "world", "other"};
                    String[] strArr2 = {"Clubes", "Mundo", "Outras mesas"};
                    int i2 = 0;
                    int i3 = 0;
                    // Totals add up only the sections present among club, world and other. A
                    // missing section adds nothing.
                    for (int i4 = 0; i4 < 3; i4++) {
                        JSONObject jSONObject2 = jSONObject.optJSONObject(strArr[i4]);
                        if (jSONObject2 != null) {
                            i2 += jSONObject2.optInt("rounds");
                            i3 += jSONObject2.optInt("wins");
                        }
                    }
                    // Win rate uses integer division and rounds down: 7 wins in 9 hands gives 77%.
                    // Zero hands gives 0% instead of dividing by zero.
                    int i5 = i2 == 0 ? 0 : (i3 * 100) / i2;
                    LinearLayout build = UiBuilder.createInfoCard(context, f_2.c(i2, i3, "MÃOS ", "   ·   VITÓRIAS "), "Taxa de vitórias: " + i5 + "%", null);
                    UiBuilder.addView(createDialogLayout, build, 20);
                    for (int i6 = 0; i6 < 3; i6++) {
                        JSONObject jSONObject3 = jSONObject.optJSONObject(strArr[i6]);
                        if (jSONObject3 != null) {
                            String str6 = strArr2[i6];
                            StringBuilder sb = new StringBuilder();
                            sb.append(jSONObject3.optInt("rounds"));
                            sb.append(" mãos · ");
                            sb.append(jSONObject3.optInt("wins"));
                            sb.append(" vitórias");
                            // The result line appears only when "net" is present. A present but
                            // non-numeric value prints as 0.
                            sb.append(jSONObject3.has("net") ? "\nResultado nas mãos: " + UiBuilder.formatSigned(jSONObject3.optLong("net")) + " energia" : "");
                            LinearLayout build2 = UiBuilder.createInfoCard(context, str6, sb.toString(), null);
                            UiBuilder.addView(createDialogLayout, build2, 0);
                        }
                    }
                    JSONObject jSONObject4 = jSONObject.optJSONObject("tracked");
                    if (jSONObject4 != null) {
                        LinearLayout build3 = UiBuilder.createInfoCard(context, "Ritmo recente", "Sequência atual: " + jSONObject4.optInt("currentStreak") + " · melhor sequência: " + jSONObject4.optInt("bestStreak"), null);
                        UiBuilder.addView(createDialogLayout, build3, 10);
                        JSONObject jSONObject5 = jSONObject4.optJSONObject("modes");
                        if (jSONObject5 != null) {
                            String[] strArr3 = {"classic", "pass", "passPlus", "world", "points", "tournament"};
                            String[] strArr4 = {"Clássico", "Passe", "Passe+", "Mundo", "Pontos", "Torneio"};
                            for (int i7 = 0; i7 < 6; i7++) {
                                JSONObject jSONObject6 = jSONObject5.optJSONObject(strArr3[i7]);
                                if (jSONObject6 != null) {
                                    String str7 = strArr4[i7];
                                    StringBuilder sb2 = new StringBuilder();
                                    sb2.append(jSONObject6.optInt("rounds"));
                                    sb2.append(" mãos · ");
                                    sb2.append(jSONObject6.optInt("wins"));
                                    sb2.append(" vitórias");
                                    LinearLayout build4 = UiBuilder.createInfoCard(context, str7, sb2.toString(), null);
                                    UiBuilder.addView(createDialogLayout, build4, 0);
                                }
                            }
                        }
                    }
                    JSONArray jSONArray = jSONObject.optJSONArray("recent");
                    if (jSONArray != null && jSONArray.length() > 0) {
                        TextView recentLabel = UiBuilder.createText(context, "MÃOS RECENTES", 12, true);
                        UiBuilder.addView(createDialogLayout, recentLabel, 24);
                        for (int i8 = 0; i8 < jSONArray.length(); i8++) {
                            JSONObject jSONObject7 = jSONArray.optJSONObject(i8);
                            if (jSONObject7 != null) {
                                String optString = jSONObject7.optString("table");
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append(jSONObject7.optString("club"));
                                sb3.append(" · ");
                                sb3.append(UiBuilder.formatSigned(jSONObject7.optLong("net")));
                                sb3.append(" energia");
                                LinearLayout build5 = UiBuilder.createInfoCard(context, optString, sb3.toString(), null);
                                UiBuilder.addView(createDialogLayout, build5, 0);
                            }
                        }
                    }
                    UiBuilder.showLayoutDialog(context, "Meu desempenho", createDialogLayout, true);
                }
                return;
            case 17:
                a3.f_2 clubScreenHost = (a3.f_2) this.payload;
                Activity activity = (Activity) clubScreenHost.e;
                // If a() is false, nothing is shown, including errors.
                if (clubScreenHost.a()) {
                    if (str != null) {
                        UiBuilder.showNotice(activity, "Segurança do clube", str);
                    } else {
                        LinearLayout safetyLayout = UiBuilder.createColumn(activity, 18);
                        UiBuilder.addView(safetyLayout, UiBuilder.createHeader(activity, "PROTEÇÃO", "Segurança do clube", "Revise denúncias e cuide das conversas"), 0);
                        final JSONArray jSONArray2 = jSONObject.optJSONArray("reports");
                        // A missing or empty "reports" array shows the empty label. The loop below
                        // then adds no cards.
                        if (jSONArray2 == null || jSONArray2.length() == 0) {
                            TextView emptyLabel = UiBuilder.createText(activity, "Nenhuma denúncia pendente", 16, false);
                            UiBuilder.addView(safetyLayout, emptyLabel, 18);
                        }
                        // The dialog is shown before the report cards are added, because each
                        // moderation listener needs this Dialog reference.
                        final Dialog dialog = UiBuilder.showLayoutDialog(activity, "Segurança do clube", safetyLayout, true);
                        if (jSONArray2 != null) {
                            for (int i9 = 0; i9 < jSONArray2.length(); i9++) {
                                final JSONObject jSONObject8 = jSONArray2.optJSONObject(i9);
                                if (jSONObject8 != null) {
                                    LinearLayout reportCard = UiBuilder.createColumn(activity, 14);
                                    reportCard.setBackground(UiBuilder.createCardBackground(-527897, -3293272, 12, activity));
                                    TextView nameLabel = UiBuilder.createText(activity, jSONObject8.optString("name", "Jogador"), 18, true);
                                    UiBuilder.addView(reportCard, nameLabel, 0);
                                    TextView textLabel = UiBuilder.createText(activity, jSONObject8.optString("text"), 15, false);
                                    UiBuilder.addView(reportCard, textLabel, 8);
                                    // A missing "at" reads as 0 and formats as the epoch.
                                    String format = DateFormat.getDateTimeInstance(3, 3).format(new Date(jSONObject8.optLong("at")));
                                    TextView dateLabel = UiBuilder.createText(activity, format, 12, false);
                                    UiBuilder.addView(reportCard, dateLabel, 8);
                                    // Button labels and action codes are parallel. Index 0 is the
                                    // only one created with the flag set.
                                    final String[] strArr5 = {"Remover conteúdo", "Remover e suspender chat no clube", "Não há violação"};
                                    final String[] strArr6 = {"remove", "mute", "dismiss"};
                                    for (int i10 = 0; i10 < 3; i10++) {
                                        String str8 = strArr5[i10];
                                        String str9 = strArr6[i10];
                                        Button button = UiBuilder.createButton(activity, str8, i10 == 0);
                                        UiBuilder.addView(reportCard, button, 9);
                                        button.setOnClickListener(new ModerationClickListener(clubScreenHost, str8, button, jSONObject8, str9, dialog));
                                    }
                                    UiBuilder.addView(safetyLayout, reportCard, 14);
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 18:
                PhotoUploader photoUploader = (PhotoUploader) this.payload;
                // hasImage is cleared even when busy. While busy, the button stays disabled and
                // neither the notice nor the listener runs.
                photoUploader.hasImage = false;
                if (photoUploader.busy) {
                    return;
                }
                photoUploader.uploadButton.setEnabled(true);
                if (str != null) {
                    UiBuilder.showNotice(photoUploader.activity, "Capa do clube", str);
                    return;
                }
                // The listener runs before the progress dialog is dismissed.
                photoUploader.uploadListener.run();
                photoUploader.progressDialog.dismiss();
                UiBuilder.showNotice(photoUploader.activity, "Capa do clube", jSONObject.optBoolean("pendingReview") ? "Foto enviada. A capa atual permanece até a análise terminar." : "Capa atualizada.");
                return;
            case 19:
                PushNotificationManager pushNotificationManager = (PushNotificationManager) this.payload;
                // Settings refresh runs whether or not the server update failed. Only the message
                // text differs.
                pushNotificationManager.settings.run();
                if (str == null) {
                    str5 = "Notificações desativadas neste aparelho.";
                } else {
                    str5 = "Notificações desativadas neste aparelho. Não foi possível atualizar o registro no servidor; tente novamente ao reconectar.";
                }
                UiBuilder.showMessageDialog(pushNotificationManager.activity, "Notificações", str5, "Entendi", null, null, null);
                return;
            default:
                TournamentDialog tournamentDialog = (TournamentDialog) this.payload;
                Activity activity2 = (Activity) tournamentDialog.activity;
                // Nothing is shown once the activity is destroyed, because a dialog cannot attach
                // to it.
                if (activity2.isDestroyed()) {
                    return;
                }
                if (str != null) {
                    UiBuilder.showNotice(activity2, "Torneios", str);
                } else {
                    JSONArray jSONArray3 = jSONObject.optJSONArray("tournaments");
                    JSONObject jSONObject9 = null;
                    if (jSONArray3 != null) {
                        // The scan does not break, so with duplicate ids the last match is shown.
                        for (int i12 = 0; i12 < jSONArray3.length(); i12++) {
                            JSONObject optJSONObject = jSONArray3.optJSONObject(i12);
                            if (optJSONObject != null && tournamentDialog.assetPath.equals(optJSONObject.optString("id"))) {
                                jSONObject9 = optJSONObject;
                            }
                        }
                    }
                    if (jSONObject9 != null) {
                        tournamentDialog.showTournament(jSONObject9);
                    } else {
                        // assetPath is cleared when the tournament is not in the list, so later
                        // refreshes show the full list instead of searching for it again.
                        tournamentDialog.assetPath = "";
                        LinearLayout tournamentLayout = UiBuilder.createColumn(activity2, 18);
                        UiBuilder.addView(tournamentLayout, UiBuilder.createHeader(activity2, "TORNEIO INDIVIDUAL", "Pontos", "Cada mesa vai até 300 pontos. Os vencedores avançam até o campeão."), 0);
                        if (((JSONObject) tournamentDialog.keyBytes).optBoolean("isOwner")) {
                            tournamentDialog.addRow(tournamentLayout, "Criar torneio", "Definir inscrição, vagas e garantido", new TournamentCreateRunnable(tournamentDialog, 2));
                        }
                        tournamentDialog.addRow(tournamentLayout, "Atualizar torneios", "Consultar inscrições e partidas", new TournamentCreateRunnable(tournamentDialog, 3));
                        if (jSONArray3 != null && jSONArray3.length() != 0) {
                            for (int i13 = 0; i13 < jSONArray3.length(); i13++) {
                                JSONObject jSONObject10 = jSONArray3.optJSONObject(i13);
                                if (jSONObject10 != null) {
                                    String optString2 = jSONObject10.optString("name");
                                    String str12 = "Inscrições abertas";
                                    // Any status other than "registration", including a missing
                                    // one, shows as in progress.
                                    if (!"registration".equals(jSONObject10.optString("status"))) {
                                        str12 = "Em andamento";
                                    }
                                    StringBuilder sb4 = new StringBuilder();
                                    sb4.append(str12);
                                    sb4.append(" · ");
                                    sb4.append(jSONObject10.optInt("entrants"));
                                    sb4.append("/");
                                    sb4.append(jSONObject10.optInt("maxPlayers"));
                                    sb4.append(" inscritos\nEntrada: ");
                                    sb4.append(UiBuilder.formatAmount(jSONObject10.optLong("entry")));
                                    sb4.append(" energia · GTD ");
                                    sb4.append(UiBuilder.formatAmount(jSONObject10.optLong("guaranteed")));
                                    // isNull is true for both a missing key and JSON null, so
                                    // either omits the date line.
                                    if (jSONObject10.isNull("scheduledAt")) {
                                        str4 = "";
                                    } else {
                                        String format2 = DateFormat.getDateTimeInstance(3, 3, new Locale("pt", "BR")).format(new Date(jSONObject10.optLong("scheduledAt")));
                                        str4 = "\n" + format2;
                                    }
                                    sb4.append(str4);
                                    tournamentDialog.addRow(tournamentLayout, optString2, sb4.toString(), new TournamentTestAction(tournamentDialog, jSONObject10, 0));
                                }
                            }
                        } else {
                            tournamentDialog.addRow(tournamentLayout, "Nenhum torneio disponível", "Volte para consultar a programação.", null);
                        }
                        Dialog previous = (Dialog) tournamentDialog.dialog;
                        // The new dialog is shown before the previous one is dismissed, so no
                        // moment passes without a dialog.
                        tournamentDialog.dialog = UiBuilder.showLayoutDialog(activity2, "Torneios", tournamentLayout, true);
                        if (previous != null) {
                            previous.dismiss();
                        }
                    }
                }
                return;
        }
    }

    /**
     * Posts the gzip-compressed JSON body to the URL in connectionRequest.e. The result carries
     * the status, a redirect URL, the parsed wait value and any returned NID cookie.
     */
    public p2.c_2 i(y_2 connectionRequest) throws IOException {
        t2.b_2 transportFactory = (t2.b_2) this.payload;
        URL url = (URL) connectionRequest.e;
        String tag = "TRuntime." + "CctTransportBackend";
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection createConnection = (HttpURLConnection) url.openConnection();
        // Connect timeout is fixed at 30 s; the read timeout comes from transportFactory.g.
        createConnection.setConnectTimeout(30000);
        createConnection.setReadTimeout(transportFactory.g);
        createConnection.setDoOutput(true);
        createConnection.setInstanceFollowRedirects(false);
        createConnection.setRequestMethod("POST");
        createConnection.setRequestProperty("User-Agent", "datatransport/5.0.0 android/");
        createConnection.setRequestProperty("Content-Encoding", "gzip");
        createConnection.setRequestProperty("Content-Type", "application/json");
        createConnection.setRequestProperty("Accept-Encoding", "gzip");
        String str = (String) connectionRequest.d;
        if (str != null) {
            // A stored NID value is sent back as a cookie. Servers may refresh it through
            // Set-Cookie, parsed below.
            createConnection.setRequestProperty("Cookie", "NID=".concat(str));
        }
        String str2 = (String) connectionRequest.g;
        if (str2 != null) {
            createConnection.setRequestProperty("X-Goog-Api-Key", str2);
        }
        // Both streams close before the response is read. Closing the GZIPOutputStream writes the
        // gzip trailer, so moving the read inside this block would send a truncated body.
        try (OutputStream os = createConnection.getOutputStream(); OutputStream gzipOS = new GZIPOutputStream(os)) {
            g_2 encoderHolder = transportFactory.a;
            m_2 body = (m_2) connectionRequest.f;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipOS));
            z4.c_2 encoderConfig = (z4.c_2) encoderHolder.e;
            z4.d_2 encoder = new z4.d_2(writer, encoderConfig.a, encoderConfig.b, encoderConfig.c, encoderConfig.d);
            encoder.f(body);
            encoder.h();
            encoder.b.flush();
        } catch (ConnectException | UnknownHostException e2) {
            v1.o_2.d("CctTransportBackend", "Couldn't open connection, returning with 500", e2);
            return new p2.c_2(500, null, 0L, null);
        } catch (x4.b_2 | IOException e) {
            v1.o_2.d("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new p2.c_2(400, null, 0L, null);
        }
        int responseCode = createConnection.getResponseCode();
        String tag2 = "TRuntime." + "CctTransportBackend";
        if (Log.isLoggable(tag2, 4)) {
            Log.i(tag2, String.format("Status Code: %d", Integer.valueOf(responseCode)));
        }
        v1.o_2.c("CctTransportBackend", "Content-Type: %s", createConnection.getHeaderField("Content-Type"));
        v1.o_2.c("CctTransportBackend", "Content-Encoding: %s", createConnection.getHeaderField("Content-Encoding"));
        // Redirects are not followed here (see setInstanceFollowRedirects(false)). A 301, 302 or
        // 307 skips the body and returns the status with the Location URL, so the caller decides
        // whether to retry against it.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                // Any other non-200 status returns with a wait of 0, no cookie and an unread body.
                return new p2.c_2(responseCode, null, 0L, null);
            }
            try (InputStream inputStream = createConnection.getInputStream();
                 InputStream gzipIn = "gzip".equals(createConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
                long waitMillis = u_2.a(new BufferedReader(new InputStreamReader(gzipIn))).a;
                String headerField = createConnection.getHeaderField("Set-Cookie");
                String str3 = null;
                if (headerField != null) {
                    // The first NID pair in Set-Cookie wins. Splitting with limit 2 keeps '='
                    // inside the value, so "NID=ab=c; Path=/" yields "ab=c". If no NID pair is
                    // present, the returned cookie stays null.
                    String[] split = headerField.split(";");
                    int length = split.length;
                    int i = 0;
                    while (i < length) {
                        String[] split2 = split[i].trim().split("=", 2);
                        if (split2.length == 2 && split2[0].equals("NID")) {
                            str3 = split2[1];
                            break;
                        }
                        i++;
                    }
                }
                return new p2.c_2(responseCode, null, waitMillis, str3);
            }
        }
        // A redirect without a Location header passes null to the URL constructor, which throws
        // MalformedURLException; that leaves this method as an IOException rather than a result.
        URL url2 = new URL(createConnection.getHeaderField("Location"));
        return new p2.c_2(responseCode, url2, 0L, null);
    }

    @Override
    public void onResult(int i, JSONObject jSONObject, String str) {
        switch (this.kind) {
            case 15:
                ((EventListener) this.payload).onEvent(str, jSONObject);
                return;
            default:
                MainActivityResultCallback mainActivityResultCallback = (MainActivityResultCallback) this.payload;
                MainActivity.handleResult(mainActivityResultCallback.activity, mainActivityResultCallback.arg, jSONObject, str, i);
                return;
        }
    }
}
