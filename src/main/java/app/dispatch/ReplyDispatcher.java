package app.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tournament.TournamentDialog;

import app.club.AccountScreen;
import app.club.DialogClickListener2;
import app.club.EventListener;
import app.club.PhotoUploader;
import app.club.PushNotificationManager;
import app.club.ResultListener;
import app.club.TournamentCreateRunnable;
import app.club.TournamentTestAction;
import app.club.UiBuilder;

/**
 * Shared callback implementation; {@code kind} selects which behaviour runs for the given payload.
 */
public final class ReplyDispatcher implements EventListener, ResultListener {
    /**
     * Chooses the branch in every callback. Each branch casts payload to its own type, so a
     * mismatched kind and payload fails with ClassCastException when the callback runs.
     */
    public final int kind;
    public final Object payload;

    public ReplyDispatcher(int kind, Object obj) {
        this.kind = kind;
        this.payload = obj;
    }

    @Override
    public void onEvent(String str, JSONObject jSONObject) {
        String str4;
        String str5;
        switch (this.kind) {
            case 14:
                AccountScreen accountDialogs = (AccountScreen) this.payload;
                MainActivity context = accountDialogs.activity;
                // A non-null str is an error message and is shown instead of the stats.
                if (str != null) {
                    UiBuilder.showMessageDialog(context, "Meu desempenho", str, "Entendi", null, null, null);
                } else {
                    LinearLayout createDialogLayout = UiBuilder.makeVerticalLayout(context, 18);
                    UiBuilder.addWithTopMargin(createDialogLayout, UiBuilder.buildGuideHeader(context, "TRAJETÓRIA DO JOGADOR", "Cada mão conta", "Seus resultados registrados nas mesas do Galronor"), 0);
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
                    LinearLayout build = UiBuilder.buildActionRow(context, "MÃOS " + i2 + "   ·   VITÓRIAS " + i3, "Taxa de vitórias: " + i5 + "%", null);
                    UiBuilder.addWithTopMargin(createDialogLayout, build, 20);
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
                            sb.append(jSONObject3.has("net") ? "\nResultado nas mãos: " + UiBuilder.formatSignedAmount(jSONObject3.optLong("net")) + " energia" : "");
                            LinearLayout build2 = UiBuilder.buildActionRow(context, str6, sb.toString(), null);
                            UiBuilder.addWithTopMargin(createDialogLayout, build2, 0);
                        }
                    }
                    JSONObject jSONObject4 = jSONObject.optJSONObject("tracked");
                    if (jSONObject4 != null) {
                        LinearLayout build3 = UiBuilder.buildActionRow(context, "Ritmo recente", "Sequência atual: " + jSONObject4.optInt("currentStreak") + " · melhor sequência: " + jSONObject4.optInt("bestStreak"), null);
                        UiBuilder.addWithTopMargin(createDialogLayout, build3, 10);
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
                                    LinearLayout build4 = UiBuilder.buildActionRow(context, str7, sb2.toString(), null);
                                    UiBuilder.addWithTopMargin(createDialogLayout, build4, 0);
                                }
                            }
                        }
                    }
                    JSONArray jSONArray = jSONObject.optJSONArray("recent");
                    if (jSONArray != null && jSONArray.length() > 0) {
                        TextView recentLabel = UiBuilder.makeTextView(context, "MÃOS RECENTES", 12, true);
                        UiBuilder.addWithTopMargin(createDialogLayout, recentLabel, 24);
                        for (int i8 = 0; i8 < jSONArray.length(); i8++) {
                            JSONObject jSONObject7 = jSONArray.optJSONObject(i8);
                            if (jSONObject7 != null) {
                                String optString = jSONObject7.optString("table");
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append(jSONObject7.optString("club"));
                                sb3.append(" · ");
                                sb3.append(UiBuilder.formatSignedAmount(jSONObject7.optLong("net")));
                                sb3.append(" energia");
                                LinearLayout build5 = UiBuilder.buildActionRow(context, optString, sb3.toString(), null);
                                UiBuilder.addWithTopMargin(createDialogLayout, build5, 0);
                            }
                        }
                    }
                    UiBuilder.showContentDialog(context, "Meu desempenho", createDialogLayout, true);
                }
                return;
            case 17:
                ClubSession clubScreenHost = (ClubSession) this.payload;
                Activity activity = (Activity) clubScreenHost.activity;
                // If isActive() is false, nothing is shown, including errors.
                if (clubScreenHost.isActive()) {
                    if (str != null) {
                        UiBuilder.showInfoDialog(activity, "Segurança do clube", str);
                    } else {
                        LinearLayout safetyLayout = UiBuilder.makeVerticalLayout(activity, 18);
                        UiBuilder.addWithTopMargin(safetyLayout, UiBuilder.buildGuideHeader(activity, "PROTEÇÃO", "Segurança do clube", "Revise denúncias e cuide das conversas"), 0);
                        final JSONArray jSONArray2 = jSONObject.optJSONArray("reports");
                        // A missing or empty "reports" array shows the empty label. The loop below
                        // then adds no cards.
                        if (jSONArray2 == null || jSONArray2.length() == 0) {
                            TextView emptyLabel = UiBuilder.makeTextView(activity, "Nenhuma denúncia pendente", 16, false);
                            UiBuilder.addWithTopMargin(safetyLayout, emptyLabel, 18);
                        }
                        // The dialog is shown before the report cards are added, because each
                        // moderation listener needs this Dialog reference.
                        final Dialog dialog = UiBuilder.showContentDialog(activity, "Segurança do clube", safetyLayout, true);
                        if (jSONArray2 != null) {
                            for (int i9 = 0; i9 < jSONArray2.length(); i9++) {
                                final JSONObject jSONObject8 = jSONArray2.optJSONObject(i9);
                                if (jSONObject8 != null) {
                                    LinearLayout reportCard = UiBuilder.makeVerticalLayout(activity, 14);
                                    reportCard.setBackground(UiBuilder.roundedBackground(-527897, -3293272, 12, activity));
                                    TextView nameLabel = UiBuilder.makeTextView(activity, jSONObject8.optString("name", "Jogador"), 18, true);
                                    UiBuilder.addWithTopMargin(reportCard, nameLabel, 0);
                                    TextView textLabel = UiBuilder.makeTextView(activity, jSONObject8.optString("text"), 15, false);
                                    UiBuilder.addWithTopMargin(reportCard, textLabel, 8);
                                    // A missing "at" reads as 0 and formats as the epoch.
                                    String format = DateFormat.getDateTimeInstance(3, 3).format(new Date(jSONObject8.optLong("at")));
                                    TextView dateLabel = UiBuilder.makeTextView(activity, format, 12, false);
                                    UiBuilder.addWithTopMargin(reportCard, dateLabel, 8);
                                    // Button labels and action codes are parallel. Index 0 is the
                                    // only one created with the flag set.
                                    final String[] strArr5 = {"Remover conteúdo", "Remover e suspender chat no clube", "Não há violação"};
                                    final String[] strArr6 = {"remove", "mute", "dismiss"};
                                    for (int i10 = 0; i10 < 3; i10++) {
                                        String str8 = strArr5[i10];
                                        String str9 = strArr6[i10];
                                        Button button = UiBuilder.makeButton(activity, str8, i10 == 0);
                                        UiBuilder.addWithTopMargin(reportCard, button, 9);
                                        button.setOnClickListener(new DialogClickListener2(clubScreenHost, str8, button, jSONObject8, str9, dialog));
                                    }
                                    UiBuilder.addWithTopMargin(safetyLayout, reportCard, 14);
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
                    UiBuilder.showInfoDialog(photoUploader.activity, "Capa do clube", str);
                    return;
                }
                // The listener runs before the progress dialog is dismissed.
                photoUploader.uploadListener.run();
                photoUploader.progressDialog.dismiss();
                UiBuilder.showInfoDialog(photoUploader.activity, "Capa do clube", jSONObject.optBoolean("pendingReview") ? "Foto enviada. A capa atual permanece até a análise terminar." : "Capa atualizada.");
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
                    UiBuilder.showInfoDialog(activity2, "Torneios", str);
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
                        LinearLayout tournamentLayout = UiBuilder.makeVerticalLayout(activity2, 18);
                        UiBuilder.addWithTopMargin(tournamentLayout, UiBuilder.buildGuideHeader(activity2, "TORNEIO INDIVIDUAL", "Pontos", "Cada mesa vai até 300 pontos. Os vencedores avançam até o campeão."), 0);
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
                        tournamentDialog.dialog = UiBuilder.showContentDialog(activity2, "Torneios", tournamentLayout, true);
                        if (previous != null) {
                            previous.dismiss();
                        }
                    }
                }
                return;
        }
    }

    @Override
    public void onResult(int i, JSONObject jSONObject, String str) {
        switch (this.kind) {
            case 15:
                ((EventListener) this.payload).onEvent(str, jSONObject);
                return;
        }
    }
}
