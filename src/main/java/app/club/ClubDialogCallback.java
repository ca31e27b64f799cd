/*
 * Turns one server reply into either a club jackpot dialog or a league dialog, depending on the
 * kind fixed at construction. Each path first checks that the reply still matters. If there is an
 * error, the owner shows it. Otherwise the path builds a vertical layout with a header and rows,
 * using UiBuilder and owner.addRow. Each row carries an action object built around the same owner
 * and the relevant JSON, so taps route back through the screen. The owner's dialog field is the
 * state shared between calls: each path shows the new dialog, stores it there, and only then
 * dismisses the one it replaces.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import app.dispatch.DispatchTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders LeagueScreen replies: kind 0 gives the club jackpot dialog, and any other kind gives the
 * league dialog. Both drop the reply unless token still equals owner.requestId and the
 * activity is not destroyed.
 */
public final class ClubDialogCallback implements EventListener {
    public final LeagueScreen owner;
    public final int kind;
    /**
     * Copy of the owner's request counter taken when the request was sent; a later request moves
     * owner.requestId on, so this reply then counts as stale.
     */
    public final int token;

    /**
     * The parameter order is owner, token, kind, which differs from the field order, so callers
     * must pass the token before the kind.
     */
    public ClubDialogCallback(LeagueScreen owner, int token, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void onEvent(String error, JSONObject data) {
        switch (kind) {
            case 0:
                final LeagueScreen owner = this.owner;
                final Activity activity = owner.activity;
                // Ignore responses to outdated requests or after the activity is gone
                if (token != owner.requestId || activity.isDestroyed()) {
                    break;
                }
                // A non-null error wins and data is never read on this path, so data may be null
                // whenever error is set.
                if (error != null) {
                    owner.showMessage(error);
                } else {
                    LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18);
                    // A missing "enabled" key reads as false through optBoolean, so the subtitle
                    // then shows "Desativado".
                    String subtitle = data.optBoolean("enabled") ? "Ativo" : "Desativado";
                    // A missing balance reads as 0 through optLong, and formatAmount gets that 0.
                    LinearLayout header = UiBuilder.buildGuideHeader(activity, "JACKPOT DO CLUBE", UiBuilder.formatAmount(data.optLong("balance")) + " energia", subtitle);
                    UiBuilder.addWithTopMargin(content, header, 0);
                    UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Para concorrer, receba seis gabões na distribuição inicial e conclua a mão. Prêmio sobre o fundo: passe 2 → 10%; passe 4 → 20%; passe 10 → 50%. A confirmação e a premiação são feitas pelo servidor.", 14, false), 18);
                    // Management rows appear only when the reply sets canManage to true; an absent
                    // key hides them.
                    if (data.optBoolean("canManage")) {
                        owner.addRow(content, "Abastecer fundo", "Mover energia da reserva do clube", new ScreenActionRunnable(owner, 2));
                        boolean isEnabled = data.optBoolean("enabled");
                        // The label states the opposite of the current flag, so enabled true gives
                        // "Desativar jackpot". RoomAction kind 1 receives the whole reply object,
                        // not just the flag.
                        owner.addRow(content, isEnabled ? "Desativar jackpot" : "Ativar jackpot", "O fundo precisa ter energia para ativar", new RoomAction(owner, data, 1));
                    }
                    // optJSONArray yields null for a missing or non-array value, and entries that
                    // are not objects are skipped one by one.
                    JSONArray history = data.optJSONArray("history");
                    if (history != null) {
                        for (int i = 0; i < history.length(); ++i) {
                            JSONObject item = history.optJSONObject(i);
                            if (item != null) {
                                // Entries of kind "fund" are titled "Abastecimento". Any other
                                // entry uses its name, or falls back to "Prêmio do jackpot" when
                                // the name key is absent.
                                String title = "fund".equals(item.optString("kind")) ? "Abastecimento" : item.optString("name", "Prêmio do jackpot");
                                // The "at" value is multiplied by 1000 before formatDate, so 1.5
                                // becomes 1500.0.
                                String value = UiBuilder.formatAmount(item.optLong("amount")) + " energia · " + LeagueScreen.formatDate(item.optDouble("at") * 1000.0);
                                // A null action makes this a plain information row with nothing to
                                // tap.
                                owner.addRow(content, title, value, null);
                            }
                        }
                    }
                    // The old dialog is captured before the replacement is shown and dismissed
                    // after it. The new dialog is therefore already up, and stored in
                    // owner.dialog, when the old one closes.
                    Dialog previous = owner.dialog;
                    owner.dialog = UiBuilder.showContentDialog(activity, "Jackpot", content, true);
                    if (previous != null) previous.dismiss();
                }
                break;
            default:
                final LeagueScreen owner2 = this.owner;
                // The club object comes from the screen's current state, not from this reply; the
                // ownership checks below read it.
                final JSONObject club = owner2.club;
                final Activity activity2 = owner2.activity;
                // The same staleness and lifecycle check as the jackpot path, applied before any
                // view is built.
                if (token != owner2.requestId || activity2.isDestroyed()) {
                    break;
                }
                if (error != null) {
                    owner2.showMessage(error);
                } else {
                    LinearLayout content2 = UiBuilder.makeVerticalLayout(activity2, 18);
                    // Without a "league" object the dialog shows the entry view: a header, create
                    // and join rows, and the club's request statuses.
                    JSONObject league = data.optJSONObject("league");
                    if (league == null) {
                        UiBuilder.addWithTopMargin(content2, UiBuilder.buildGuideHeader(activity2, "LIGAS", "Jogue com outros clubes", "Cada jogador mantém a carteira de seu clube de origem."), 0);
                        // Only a club owner gets the create and join rows, which use
                        // ScreenActionRunnable kinds 3 and 4.
                        if (club.optBoolean("isOwner")) {
                            owner2.addRow(content2, "Criar liga", "Seu clube será o fundador", new ScreenActionRunnable(owner2, 3));
                            owner2.addRow(content2, "Usar convite de liga", "Solicitar participação do clube", new ScreenActionRunnable(owner2, 4));
                        }
                        JSONArray clubRequests = data.optJSONArray("requests");
                        if (clubRequests != null) {
                            for (int i = 0; i < clubRequests.length(); ++i) {
                                JSONObject item = clubRequests.optJSONObject(i);
                                if (item != null) {
                                    String status = item.optString("status");
                                    // Unknown statuses are shown as sent, and a missing status
                                    // shows as an empty string, the default of optString.
                                    String statusLabel = switch (status) {
                                        case "approved" -> "Aprovado";
                                        case "pending" -> "Aguardando aprovação";
                                        case "rejected" -> "Recusado";
                                        default -> status;
                                    };
                                    owner2.addRow(content2, item.optString("name"), statusLabel, null);
                                }
                            }
                        }
                    } else {
                        // This one id is captured once and handed to every league action row built
                        // below.
                        String leagueId = league.optString("id");
                        UiBuilder.addWithTopMargin(content2, UiBuilder.buildGuideHeader(activity2, "LIGA " + league.optString("code"), league.optString("name"), "Clube de origem: " + club.optString("name")), 0);
                        owner2.addRow(content2, "Usar este clube na liga", "A carteira deste clube será a origem ao entrar nas mesas", new LeagueSelect(owner2, leagueId, 1));
                        JSONArray members = league.optJSONArray("clubs");
                        if (members != null) {
                            JSONObject member = null;
                            for (int i = 0; i < members.length(); ++i) {
                                member = members.optJSONObject(i);
                                if (member != null) {
                                    JSONObject control = member.optJSONObject("control");
                                    String detail = "Clube " + member.optString("code");
                                    if (control != null) {
                                        String state;
                                        // Blocked takes precedence over limitReached, so a member
                                        // with both flags true shows "Bloqueado".
                                        if (control.optBoolean("blocked")) {
                                            state = "Bloqueado";
                                        } else if (control.optBoolean("limitReached")) {
                                            state = "Limite atingido";
                                        } else {
                                            state = "Liberado";
                                        }
                                        // With a control object present, the detail gains the
                                        // state and a second line with the weekly net, formatted
                                        // with its sign.
                                        detail = detail + " · " + state + "\nResultado semanal: " + UiBuilder.formatSignedAmount(control.optLong("net")) + " energia";
                                    }
                                    // Member rows are tappable only when the league's own isOwner
                                    // flag is true. This is separate from the club's isOwner used
                                    // elsewhere.
                                    owner2.addRow(content2, member.optString("name"), detail, league.optBoolean("isOwner") ? new DispatchTask(owner2, leagueId, member, 4) : null);
                                }
                            }
                        }
                        JSONArray requests = league.optJSONArray("joinRequests");
                        // Join requests are rendered only for the league owner. Each request gets
                        // a card with an approve button and a reject button.
                        if (league.optBoolean("isOwner") && requests != null) {
                            for (int i = 0; i < requests.length(); ++i) {
                                JSONObject item = requests.optJSONObject(i);
                                if (item != null) {
                                    LinearLayout row = UiBuilder.makeCard(activity2);
                                    UiBuilder.addWithTopMargin(row, UiBuilder.makeTextView(activity2, item.optString("name") + " quer entrar", 16, true), 0);
                                    // Iterating true, then false yields "Aprovar" first. The same
                                    // flag picks the button style and the approve argument given
                                    // to the listener.
                                    boolean[] approvalModes = {true, false};
                                    for (boolean approve : approvalModes) {
                                        String label = approve ? "Aprovar" : "Recusar";
                                        View button = UiBuilder.makeButton(activity2, label, approve);
                                        UiBuilder.addWithTopMargin(row, button, 12);
                                        button.setOnClickListener(new JoinLeagueClickListener(owner2, label, item, leagueId, approve));
                                    }
                                    UiBuilder.addWithTopMargin(content2, row, 14);
                                }
                            }
                        }
                        JSONArray summaries = league.optJSONArray("closings");
                        if (summaries != null) {
                            for (int i = 0; i < summaries.length(); ++i) {
                                JSONObject summary = summaries.optJSONObject(i);
                                if (summary != null) {
                                    // Each closing's end value goes straight to formatDate.
                                    String title = "Fechamento · " + LeagueScreen.formatDate(summary.optDouble("end"));
                                    String value = summary.optInt("hands") + " mãos · consultar resumo";
                                    // Tapping a closing hands that summary object to RoomAction
                                    // kind 3.
                                    owner2.addRow(content2, title, value, new RoomAction(owner2, summary, 3));
                                }
                            }
                        }
                        // The leave or close row needs club ownership. Its label then depends on
                        // league ownership: a league owner sees "Encerrar liga", anyone else "Sair
                        // da liga".
                        if (club.optBoolean("isOwner")) {
                            boolean isLeagueOwner = league.optBoolean("isOwner");
                            String action = isLeagueOwner ? "Encerrar liga" : "Sair da liga";
                            owner2.addRow(content2, action, "Os jogadores precisam sair das mesas e filas antes", new LeagueActionRunnable(owner2, isLeagueOwner, leagueId, 0));
                        }
                    }
                    // Past closings are read from the top-level reply, so they appear whether or
                    // not the club is currently in a league.
                    JSONArray pastClosings = data.optJSONArray("pastClosings");
                    if (pastClosings != null) {
                        for (int i = 0; i < pastClosings.length(); ++i) {
                            JSONObject item = pastClosings.optJSONObject(i);
                            // Entries without a closing object are skipped. RoomAction receives
                            // the whole entry, not just its closing.
                            JSONObject closing = item == null ? null : item.optJSONObject("closing");
                            if (closing != null) {
                                owner2.addRow(content2, item.optString("leagueName"), "Fechamento anterior", new RoomAction(owner2, item, 0));
                            }
                        }
                    }
                    // Same swap as the jackpot path: show the new dialog, then dismiss the
                    // previous one.
                    Dialog previous2 = owner2.dialog;
                    owner2.dialog = UiBuilder.showContentDialog(activity2, "Liga", content2, true);
                    if (previous2 != null) previous2.dismiss();
                }
                break;
        }
    }
}
