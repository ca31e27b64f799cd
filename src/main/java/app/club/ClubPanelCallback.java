/*
 * Turns three club queries' JSON replies into dialogs, choosing the layout by kind: 0 builds the
 * agent wallet with members to send energy to, 1 builds the creator's diamond wallet with a
 * recipient spinner and recent transfers, and any other kind lists activity items. Errors go to
 * the screen's message display instead of a dialog. Only kind 1 checks whether the screen is
 * closed before building anything.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.galronor.app.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Respostas das consultas de carteira, diamantes e atividade do clube. */
public final class ClubPanelCallback implements EventListener {
    public final int kind;
    public final ClubScreen screen;
    public ClubPanelCallback(ClubScreen screen, int kind) { this.kind = kind; this.screen = screen; }
    @Override
    public void onEvent(String error, JSONObject data) { switch (kind) {
        case 0 -> {
            ClubScreen screen = this.screen;
            MainActivity activity = screen.activity;
            if (error != null) screen.showMessage(error); 
            else {
                LinearLayout panel = UiBuilder.makeVerticalLayout(activity, 18);
                screen.addMenuRow(panel, "Carteira de agente", UiBuilder.formatAmount(data.optLong("balance")) + " energia", null);
                // dailyLimit is checked with isNull first, so a null limit shows as free instead
                // of as a number.
                screen.addMenuRow(panel, "Enviado hoje", UiBuilder.formatAmount(data.optLong("sentToday")) + " · limite " + (data.isNull("dailyLimit") ? "livre" : UiBuilder.formatAmount(data.optLong("dailyLimit"))), null);
                // The 5% text is only a label; the row's action is handed to ClubActionRunnable2
                // kind 2.
                screen.addMenuRow(panel, "Devolver à reserva", "Taxa de 5%", new ClubActionRunnable2(screen, 2));
                JSONArray members = data.optJSONArray("members");
                // A missing members array or a non-object entry just yields fewer rows; the dialog
                // still opens.
                if (members != null) for (int i = 0; i < members.length(); i++) {
                    JSONObject member = members.optJSONObject(i);
                    if (member != null) screen.addMenuRow(panel, member.optString("name"), "Enviar energia · ID " + member.optString("playerID"), new ClubActionTask(screen, member, 4));
                }
                UiBuilder.showContentDialog(activity, "Meus jogadores", panel, true);
            }
        }
        case 1 -> {
            ClubScreen screen = this.screen;
            MainActivity activity = screen.activity;
            // Skips building when the screen was closed while the request was pending, so no
            // dialog opens over it.
            if (!screen.closed) {
                if (error != null) { screen.showMessage(error); return; }

                final LinearLayout panel = UiBuilder.makeVerticalLayout(activity, 18);
                LinearLayout heading = UiBuilder.buildGuideHeader(activity, "CARTEIRA DO CRIADOR", "Diamantes", "Pague os recursos do clube e envie aos membros");
                UiBuilder.addWithTopMargin(panel, heading, 0);
                // The balance comes from the screen's cached club object, not from this reply.
                screen.addMenuRow(panel, "Seu saldo", screen.club.optInt("diamonds") + " diamantes", null);
                View info = UiBuilder.makeTextView(activity, "As mesas e o nível do clube usam sua carteira pessoal. Cada mesa com renovação automática consome 1 diamante a cada 24 horas.", 12, false);
                UiBuilder.addWithTopMargin(panel, info, 8);
                JSONArray members = data.optJSONArray("members");
                // labels holds one placeholder ahead of recipients, so label p+1 describes
                // recipients entry p.
                final ArrayList<JSONObject> recipients = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();
                labels.add("Selecione um membro");
                if (members != null) for (int i = 0; i < members.length(); i++) {
                    JSONObject member = members.optJSONObject(i);
                    // Members with role owner are left out of both lists.
                    if (member != null && !"owner".equals(member.optString("role"))) {
                        recipients.add(member);
                        StringBuilder label = new StringBuilder();
                        label.append(member.optString("name")).append(" · ID ").append(member.optString("playerID"));
                        labels.add(label.toString());
                    }
                }
                Spinner recipient = screen.createSpinner(labels.toArray(new String[0]));
                UiBuilder.addWithTopMargin(panel, recipient, 8);
                View sendDiamonds = UiBuilder.makeButton(activity, "Enviar meus diamantes", true);
                // With no eligible member the button is disabled and the spinner holds only the
                // placeholder.
                sendDiamonds.setEnabled(!recipients.isEmpty());
                UiBuilder.addWithTopMargin(panel, sendDiamonds, 10);
                // The dialog is shown before the click listener is attached because the listener
                // needs the dialog instance; transfer rows added after this still appear in the
                // same panel.
                Dialog dialog = UiBuilder.showContentDialog(activity, "Diamantes do criador", panel, true);
                sendDiamonds.setOnClickListener(new ActionClickListener(screen, recipient, dialog, recipients, 2));

                // Últimas movimentações (até 10) são acrescentadas ao painel já exibido.
                JSONArray transfers = data.optJSONArray("diamondTransfers");
                if (transfers != null && transfers.length() > 0) {
                    UiBuilder.addWithTopMargin(panel, UiBuilder.makeTextView(activity, "MOVIMENTAÇÕES", 12, true), 20);
                    // At most the first ten entries are listed; 14 transfers give 10 rows.
                    for (int i = 0; i < Math.min(10, transfers.length()); i++) {
                        JSONObject transfer = transfers.optJSONObject(i);
                        if (transfer != null) {
                            String transferKind = transfer.optString("kind");
                            // Unknown kinds fall back to a generic title instead of being skipped.
                            String title = "operator-owner".equals(transferKind) ? "Painel → criador"
                                    : "owner-migration".equals(transferKind) ? "Clube → criador"
                                    : "owner-distribution".equals(transferKind) ? "Criador → jogador"
                                    : "room-rental".equals(transferKind) ? "Criação de mesa"
                                    : "room-renewal".equals(transferKind) ? "Renovação de mesa" : "Movimentação";
                            screen.addMenuRow(panel, title, transfer.optInt("amount") + " diamantes", null);
                        }
                    }
                }
            }
        }
        default -> {
            ClubScreen screen = this.screen;
            MainActivity activity = screen.activity;
            if (error != null) screen.showMessage(error); 
            else {
                LinearLayout panel = UiBuilder.makeVerticalLayout(activity, 18);
                JSONArray items = data.optJSONArray("items");
                if (items != null) for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    // An item missing title or text shows an empty string there.
                    if (item != null) screen.addMenuRow(panel, item.optString("title"), item.optString("text"), null);
                }
                UiBuilder.showContentDialog(activity, "Atividade do clube", panel, true);
            }
        }
    } }
}
