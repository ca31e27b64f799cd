/*
 * Routes server replies to one of five screens by kind: the player's performance summary (14),
 * club safety reports (17), the club cover save (18), disabling push notifications (19) and the
 * tournament list (any other kind). Each branch casts payload to its own owner and reads the JSON
 * reply with opt getters, so missing keys fall back to 0, empty strings or null. Most branches
 * build a content dialog through UiBuilder. onResult serves kind 15 alone, forwarding to a wrapped
 * EventListener. The safety, cover and tournament branches check whether their screen is still
 * there before touching views.
 */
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
    /**
     * The owner object a branch casts: AccountScreen for 14, ClubSession for 17, PhotoUploader for
     * 18, PushNotificationManager for 19, an EventListener for onResult's 15, and TournamentDialog
     * for the default branch.
     */
    public final Object payload;

    public ReplyDispatcher(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onEvent(String error, JSONObject data) {
        // Kind 15 has no case here, so an onEvent call with it would take the tournament branch
        // and its cast.
        switch (this.kind) {
            case 14:
                AccountScreen accountScreen = (AccountScreen) this.payload;
                // The account screen's activity hosts every dialog this branch shows.
                MainActivity context = accountScreen.activity;
                // An error is shown instead of the stats.
                if (error != null) {
                    UiBuilder.showMessageDialog(context, "Meu desempenho", error, "Entendi", null, null, null);
                } else {
                    // Rows are added in a fixed order: totals, sections, streaks, modes, then
                    // recent hands.
                    LinearLayout content = UiBuilder.makeVerticalLayout(context, 18);
                    UiBuilder.addWithTopMargin(content, UiBuilder.buildGuideHeader(context, "TRAJETÓRIA DO JOGADOR", "Cada mão conta", "Seus resultados registrados nas mesas do Galronor"), 0);
                    // The keys and labels are parallel arrays, so an entry added to one must be
                    // added to the other at the same index.
                    String[] sections = {"club", "world", "other"};
                    String[] sectionLabels = {"Clubes", "Mundo", "Outras mesas"};
                    // Counts are ints, so wins * 100 below overflows once wins passes 21474836.
                    int rounds = 0;
                    int wins = 0;
                    // Totals add up only the sections present among club, world and other. A
                    // missing section adds nothing.
                    for (int index = 0; index < 3; index++) {
                        // optJSONObject returns null for a missing key or for a value that is not
                        // an object, so such a section is skipped.
                        JSONObject section = data.optJSONObject(sections[index]);
                        if (section != null) {
                            // optInt reads a missing rounds or wins as 0.
                            rounds += section.optInt("rounds");
                            wins += section.optInt("wins");
                        }
                    }
                    // Win rate uses integer division and rounds down: 7 wins in 9 hands gives 77%.
                    // Zero hands gives 0% instead of dividing by zero.
                    int winRate = rounds == 0 ? 0 : (wins * 100) / rounds;
                    LinearLayout totalsRow = UiBuilder.buildActionRow(context, "MÃOS " + rounds + "   ·   VITÓRIAS " + wins, "Taxa de vitórias: " + winRate + "%", null);
                    UiBuilder.addWithTopMargin(content, totalsRow, 20);
                    // The second pass looks the sections up again to add one row each, in the
                    // array's order instead of the reply's.
                    for (int index = 0; index < 3; index++) {
                        JSONObject section = data.optJSONObject(sections[index]);
                        if (section != null) {
                            // sectionLabels[index] gives the title matching sections[index]; for
                            // example, world pairs with Mundo.
                            String label = sectionLabels[index];
                            StringBuilder line = new StringBuilder();
                            line.append(section.optInt("rounds"));
                            line.append(" mãos · ");
                            line.append(section.optInt("wins"));
                            line.append(" vitórias");
                            // The result line appears only when "net" is present. A present but
                            // non-numeric value prints as 0.
                            line.append(section.has("net") ? "\nResultado nas mãos: " + UiBuilder.formatSignedAmount(section.optLong("net")) + " energia" : "");
                            // Each row is added with no top margin, so the section rows stack
                            // directly under the totals.
                            LinearLayout sectionRow = UiBuilder.buildActionRow(context, label, line.toString(), null);
                            UiBuilder.addWithTopMargin(content, sectionRow, 0);
                        }
                    }
                    // tracked is optional; without it neither the streak row nor any mode row
                    // appears, because modes is read only from inside it.
                    JSONObject tracked = data.optJSONObject("tracked");
                    if (tracked != null) {
                        // Missing streak values print as 0.
                        LinearLayout streakRow = UiBuilder.buildActionRow(context, "Ritmo recente", "Sequência atual: " + tracked.optInt("currentStreak") + " · melhor sequência: " + tracked.optInt("bestStreak"), null);
                        UiBuilder.addWithTopMargin(content, streakRow, 10);
                        JSONObject modes = tracked.optJSONObject("modes");
                        if (modes != null) {
                            // modeKeys and modeLabels follow the same index-aligned rule as the
                            // sections, and the loop bound 6 must match their length.
                            String[] modeKeys = {"classic", "pass", "passPlus", "world", "points", "tournament"};
                            String[] modeLabels = {"Clássico", "Passe", "Passe+", "Mundo", "Pontos", "Torneio"};
                            // Modes appear in the array's order, and any mode absent from the
                            // reply is skipped.
                            for (int index = 0; index < 6; index++) {
                                JSONObject mode = modes.optJSONObject(modeKeys[index]);
                                if (mode != null) {
                                    String modeLabel = modeLabels[index];
                                    StringBuilder modeLine = new StringBuilder();
                                    modeLine.append(mode.optInt("rounds"));
                                    modeLine.append(" mãos · ");
                                    modeLine.append(mode.optInt("wins"));
                                    modeLine.append(" vitórias");
                                    LinearLayout modeRow = UiBuilder.buildActionRow(context, modeLabel, modeLine.toString(), null);
                                    UiBuilder.addWithTopMargin(content, modeRow, 0);
                                }
                            }
                        }
                    }
                    // A missing or empty recent array adds neither the heading nor any rows.
                    JSONArray recent = data.optJSONArray("recent");
                    if (recent != null && recent.length() > 0) {
                        // The heading gets a larger 24 dp gap to set the recent hands apart.
                        TextView recentLabel = UiBuilder.makeTextView(context, "MÃOS RECENTES", 12, true);
                        UiBuilder.addWithTopMargin(content, recentLabel, 24);
                        for (int index = 0; index < recent.length(); index++) {
                            // Entries that are not objects are skipped; a missing table or club
                            // shows as an empty string, and a missing net as 0.
                            JSONObject hand = recent.optJSONObject(index);
                            if (hand != null) {
                                String table = hand.optString("table");
                                StringBuilder detail = new StringBuilder();
                                detail.append(hand.optString("club"));
                                detail.append(" · ");
                                detail.append(UiBuilder.formatSignedAmount(hand.optLong("net")));
                                detail.append(" energia");
                                LinearLayout recentRow = UiBuilder.buildActionRow(context, table, detail.toString(), null);
                                UiBuilder.addWithTopMargin(content, recentRow, 0);
                            }
                        }
                    }
                    // The dialog is shown only after every row is built, unlike in the safety
                    // branch.
                    UiBuilder.showContentDialog(context, "Meu desempenho", content, true);
                }
                return;
            case 17:
                ClubSession session = (ClubSession) this.payload;
                Activity activity = session.activity;
                // If isActive() is false, nothing is shown, including errors.
                if (session.isActive()) {
                    if (error != null) {
                        // Errors show in a simple info dialog titled like the screen.
                        UiBuilder.showInfoDialog(activity, "Segurança do clube", error);
                    } else {
                        LinearLayout safetyLayout = UiBuilder.makeVerticalLayout(activity, 18);
                        UiBuilder.addWithTopMargin(safetyLayout, UiBuilder.buildGuideHeader(activity, "PROTEÇÃO", "Segurança do clube", "Revise denúncias e cuide das conversas"), 0);
                        final JSONArray reports = data.optJSONArray("reports");
                        // A missing or empty "reports" array shows the empty label. The loop below
                        // then adds no cards.
                        if (reports == null || reports.length() == 0) {
                            TextView emptyLabel = UiBuilder.makeTextView(activity, "Nenhuma denúncia pendente", 16, false);
                            UiBuilder.addWithTopMargin(safetyLayout, emptyLabel, 18);
                        }
                        // The dialog is shown before the report cards are added, because each
                        // moderation listener needs this Dialog reference.
                        final Dialog dialog = UiBuilder.showContentDialog(activity, "Segurança do clube", safetyLayout, true);
                        // reports is checked again because the empty case above goes on to show
                        // the dialog.
                        if (reports != null) {
                            for (int reportIndex = 0; reportIndex < reports.length(); reportIndex++) {
                                // Non-object entries are skipped, so there can be fewer cards than
                                // reports.length().
                                final JSONObject report = reports.optJSONObject(reportIndex);
                                if (report != null) {
                                    LinearLayout reportCard = UiBuilder.makeVerticalLayout(activity, 14);
                                    reportCard.setBackground(UiBuilder.roundedBackground(-527897, -3293272, 12, activity));
                                    TextView nameLabel = UiBuilder.makeTextView(activity, report.optString("name", "Jogador"), 18, true);
                                    UiBuilder.addWithTopMargin(reportCard, nameLabel, 0);
                                    TextView textLabel = UiBuilder.makeTextView(activity, report.optString("text"), 15, false);
                                    UiBuilder.addWithTopMargin(reportCard, textLabel, 8);
                                    // A missing "at" reads as 0 and formats as the epoch.
                                    String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(report.optLong("at")));
                                    TextView dateLabel = UiBuilder.makeTextView(activity, date, 12, false);
                                    UiBuilder.addWithTopMargin(reportCard, dateLabel, 8);
                                    // Button labels and action codes are parallel. Index 0 is the
                                    // only one created with the flag set.
                                    final String[] actionLabels = {"Remover conteúdo", "Remover e suspender chat no clube", "Não há violação"};
                                    final String[] actionCodes = {"remove", "mute", "dismiss"};
                                    // actionIndex 0 maps to remove, 1 to mute and 2 to dismiss,
                                    // each paired with its label.
                                    for (int actionIndex = 0; actionIndex < 3; actionIndex++) {
                                        String actionLabel = actionLabels[actionIndex];
                                        String actionCode = actionCodes[actionIndex];
                                        Button button = UiBuilder.makeButton(activity, actionLabel, actionIndex == 0);
                                        UiBuilder.addWithTopMargin(reportCard, button, 9);
                                        // Each button's listener gets the session, its own label
                                        // and button, the report and its action code, plus the
                                        // shared dialog.
                                        button.setOnClickListener(new DialogClickListener2(session, actionLabel, button, report, actionCode, dialog));
                                    }
                                    // The card joins the layout of the dialog already on screen
                                    // once its three buttons are in place.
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
                // saving is cleared even when closed. While closed, the button stays disabled and
                // neither the notice nor the listener runs.
                photoUploader.saving = false;
                if (photoUploader.closed) {
                    return;
                }
                // The button is re-enabled after both an error and a success, so a failed save can
                // be retried.
                photoUploader.uploadButton.setEnabled(true);
                if (error != null) {
                    // On error the upload listener does not run, and the cover dialog stays open
                    // for another attempt.
                    UiBuilder.showInfoDialog(photoUploader.activity, "Capa do clube", error);
                    return;
                }
                // The listener runs before the progress dialog is dismissed.
                photoUploader.uploadListener.run();
                photoUploader.coverDialog.dismiss();
                // A missing pendingReview reads as false and shows the plain success message.
                UiBuilder.showInfoDialog(photoUploader.activity, "Capa do clube", data.optBoolean("pendingReview") ? "Foto enviada. A capa atual permanece até a análise terminar." : "Capa atualizada.");
                return;
            case 19:
                PushNotificationManager push = (PushNotificationManager) this.payload;
                // Settings refresh runs whether or not the server update failed. Only the message
                // text differs.
                push.settings.run();
                String message;
                if (error == null) {
                    message = "Notificações desativadas neste aparelho.";
                } else {
                    message = "Notificações desativadas neste aparelho. Não foi possível atualizar o registro no servidor; tente novamente ao reconectar.";
                }
                UiBuilder.showMessageDialog(push.activity, "Notificações", message, "Entendi", null, null, null);
                return;
            default:
                // The default branch covers every kind not listed above and reads payload as a
                // TournamentDialog.
                TournamentDialog tournamentDialog = (TournamentDialog) this.payload;
                // The tournament dialog's activity hosts every dialog this branch opens.
                Activity host = tournamentDialog.activity;
                // Nothing is shown once the activity is destroyed, because a dialog cannot attach
                // to it.
                if (host.isDestroyed()) {
                    return;
                }
                if (error != null) {
                    UiBuilder.showInfoDialog(host, "Torneios", error);
                } else {
                    // A missing tournaments array leads to no match and then to the empty-list
                    // row.
                    JSONArray tournaments = data.optJSONArray("tournaments");
                    // match stays null when the list is missing, is empty or does not contain
                    // selectedId.
                    JSONObject match = null;
                    if (tournaments != null) {
                        // The scan does not break, so with duplicate ids the last match is shown.
                        for (int index = 0; index < tournaments.length(); index++) {
                            JSONObject candidate = tournaments.optJSONObject(index);
                            // selectedId must be non-null because equals is called on it.
                            // optString gives an empty id for entries without one, so an empty
                            // selectedId matches them.
                            if (candidate != null && tournamentDialog.selectedId.equals(candidate.optString("id"))) {
                                match = candidate;
                            }
                        }
                    }
                    if (match != null) {
                        // A match opens that tournament's own view instead of the list.
                        tournamentDialog.showTournament(match);
                    } else {
                        // selectedId is cleared when the tournament is not in the list, so later
                        // refreshes show the full list instead of searching for it again.
                        tournamentDialog.selectedId = "";
                        // The list layout is rebuilt from scratch on every refresh, not updated in
                        // place.
                        LinearLayout tournamentLayout = UiBuilder.makeVerticalLayout(host, 18);
                        UiBuilder.addWithTopMargin(tournamentLayout, UiBuilder.buildGuideHeader(host, "TORNEIO INDIVIDUAL", "Pontos", "Cada mesa vai até 300 pontos. Os vencedores avançam até o campeão."), 0);
                        // Only club owners get the create row; optBoolean reads a missing isOwner
                        // as false.
                        if (tournamentDialog.club.optBoolean("isOwner")) {
                            // TournamentCreateRunnable kind 2 backs the create row.
                            tournamentDialog.addRow(tournamentLayout, "Criar torneio", "Definir inscrição, vagas e garantido", new TournamentCreateRunnable(tournamentDialog, 2));
                        }
                        // The refresh row, backed by kind 3, is always present, so the list can be
                        // reloaded even when it is empty.
                        tournamentDialog.addRow(tournamentLayout, "Atualizar torneios", "Consultar inscrições e partidas", new TournamentCreateRunnable(tournamentDialog, 3));
                        if (tournaments != null && tournaments.length() != 0) {
                            for (int index = 0; index < tournaments.length(); index++) {
                                JSONObject tournament = tournaments.optJSONObject(index);
                                if (tournament != null) {
                                    String name = tournament.optString("name");
                                    String status = "Inscrições abertas";
                                    // Any status other than "registration", including a missing
                                    // one, shows as in progress.
                                    if (!"registration".equals(tournament.optString("status"))) {
                                        status = "Em andamento";
                                    }
                                    StringBuilder detail = new StringBuilder();
                                    detail.append(status);
                                    detail.append(" · ");
                                    // For example, a tournament in registration with entrants 6
                                    // and maxPlayers 8 reads Inscrições abertas · 6/8 inscritos,
                                    // followed by the entry and guaranteed amounts.
                                    detail.append(tournament.optInt("entrants"));
                                    detail.append("/");
                                    detail.append(tournament.optInt("maxPlayers"));
                                    detail.append(" inscritos\nEntrada: ");
                                    // Entry and guaranteed amounts are read as longs, and missing
                                    // values are formatted as 0.
                                    detail.append(UiBuilder.formatAmount(tournament.optLong("entry")));
                                    detail.append(" energia · GTD ");
                                    detail.append(UiBuilder.formatAmount(tournament.optLong("guaranteed")));
                                    // isNull is true for both a missing key and JSON null, so
                                    // either omits the date line.
                                    String dateLine;
                                    if (tournament.isNull("scheduledAt")) {
                                        dateLine = "";
                                    } else {
                                        // These dates are always formatted for pt-BR, in the
                                        // device's time zone.
                                        String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale("pt", "BR")).format(new Date(tournament.optLong("scheduledAt")));
                                        // The date goes on its own line below the amounts.
                                        dateLine = "\n" + date;
                                    }
                                    detail.append(dateLine);
                                    // Tapping a tournament row runs TournamentTestAction kind 0
                                    // with that tournament.
                                    tournamentDialog.addRow(tournamentLayout, name, detail.toString(), new TournamentTestAction(tournamentDialog, tournament, 0));
                                }
                            }
                        } else {
                            // The empty-list row has no action.
                            tournamentDialog.addRow(tournamentLayout, "Nenhum torneio disponível", "Volte para consultar a programação.", null);
                        }
                        // previous is captured before the field is overwritten, so the old dialog
                        // can still be dismissed.
                        Dialog previous = tournamentDialog.dialog;
                        // The new dialog is shown before the previous one is dismissed, so no
                        // moment passes without a dialog.
                        tournamentDialog.dialog = UiBuilder.showContentDialog(host, "Torneios", tournamentLayout, true);
                        if (previous != null) {
                            // The first list shown has no previous dialog to close.
                            previous.dismiss();
                        }
                    }
                }
                return;
        }
    }

    @Override
    public void onResult(int status, JSONObject data, String error) {
        // Only kind 15 responds to onResult; every other kind ignores it.
        switch (this.kind) {
            case 15:
                ((EventListener) this.payload).onEvent(error, data);
                return;
        }
    }
}
