/*
 * Runs one action on a club member (or, for codes 1 and 7, on a level entry), chosen by the
 * integer code given at construction; run switches on that code. Several cases only open a dialog
 * whose confirm button is another ClubActionTask with a different code. Code 2 confirms into code
 * 3, code 7 confirms into code 1, and code 11 offers code 2 as its first row. All cases read
 * shared state from the host ClubScreen (activity, api, clubId, club, clubDetails). Any code
 * outside 0 to 14 falls to the transfers load.
 */
package app.club;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.dispatch.ClubSession;
import app.dispatch.ActionDispatcher;
import app.tournament.TournamentDialog;

import com.galronor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClubActionTask implements Runnable {
    public final int action;
    public final ClubScreen host;
    public final JSONObject memberJson;

    public ClubActionTask(ClubScreen host, JSONObject memberJson, int action) {
        this.action = action;
        this.host = host;
        this.memberJson = memberJson;
    }

    @Override
    public final void run() {
        // Every branch returns, so no case falls through into the next.
        switch (this.action) {
            case 0:
                ClubScreen screen = this.host;
                MainActivity activity = screen.activity;
                ClubSession session = new ClubSession(activity, screen.api, screen.clubId, 10);
                LinearLayout body = UiBuilder.makeVerticalLayout(activity, 18);
                JSONObject member = this.memberJson;
                // Missing names fall back to "Jogador", and that name is also passed to the click
                // listener.
                String name = member.optString("name", "Jogador");
                UiBuilder.addWithTopMargin(body, UiBuilder.buildGuideHeader(activity, "AVISO PESSOAL", name, "O aviso ficará na caixa de entrada deste jogador."), 0);

                // The limits written in the hints match the numeric arguments, 60 and 240.
                EditText title = session.createTextInput("Título (3–60 caracteres)", 60, false);
                EditText message = session.createTextInput("Mensagem (3–240 caracteres)", 240, true);
                UiBuilder.addWithTopMargin(body, title, 16);
                UiBuilder.addWithTopMargin(body, message, 12);
                Button send = UiBuilder.makeButton(activity, "Revisar aviso", true);
                UiBuilder.addWithTopMargin(body, send, 18);
                Dialog dialog = UiBuilder.showContentDialog(activity, "Aviso pessoal", body, true);
                // The listener is attached only after the dialog exists, so it can receive the
                // dialog along with both inputs and the send button.
                send.setOnClickListener(new MultiActionClickListener(session, title, message, name, send, member, dialog));
                return;
            case 1:
                ClubScreen screen2 = this.host;
                // Only the "level" number is read here; case 7, which confirms into this code,
                // reads "level" and "cost" from the same object.
                screen2.postAction("/clubs/level", screen2.clubBody("level", this.memberJson.optInt("level")), null);
                return;
            case 2:
                ClubScreen screen3 = this.host;
                // Confirming reruns this class with code 3 on the same object; "Cancelar" has no
                // action.
                UiBuilder.showMessageDialog(screen3.activity, "Desvincular agente?", this.memberJson.optString("name") + " ficará sem agente responsável.", "Confirmar", new ClubActionTask(screen3, this.memberJson, 3), "Cancelar", null);
                return;
            case 3:
                ClubScreen screen4 = this.host;
                // JSONObject.NULL represents a JSON null, so the request carries agentID
                // explicitly empty rather than leaving the key out.
                screen4.postAction("/clubs/agents/assign", screen4.clubBody("memberID", this.memberJson.optString("id"), "agentID", JSONObject.NULL), null);
                return;
            case 4:
                // Among the amount dialogs, only reclaim (code 9) passes true as the fourth
                // argument, and only the diamond send (code 14) passes true as the fifth.
                this.host.showAmountDialog("Enviar energia pelo agente", "/clubs/agents/send", this.memberJson, false, false);
                return;
            case 5:
                ClubScreen screen5 = this.host;
                // The reply goes to an ActionDispatcher with code 12, which keeps this member.
                screen5.api.fetch("/player?clubID=" + this.host.clubId + "&memberID=" + this.memberJson.optString("id"), new ActionDispatcher(screen5, 12, this.memberJson));
                return;
            case 6:
                String memberId = this.memberJson.optString("id");
                ClubScreen screen6 = this.host;
                // The dialog receives callbacks bound to the same screen: a ClubActionRunnable2
                // with code 7 and a ChoiceConsumer with code 1.
                TournamentDialog tournamentDialog = new TournamentDialog(screen6.activity, screen6.api, screen6.club, new ClubActionRunnable2(screen6, 7), new ChoiceConsumer(screen6, 1));
                // The member id reaches the dialog through selectedId and has to be set before
                // reloadTournaments.
                tournamentDialog.selectedId = memberId;
                tournamentDialog.reloadTournaments();
                return;
            case 7:
                ClubScreen screen7 = this.host;
                UiBuilder.showMessageDialog(screen7.activity,
                        "Ativar nível " + this.memberJson.optInt("level") + "?",
                        "Usar " + this.memberJson.optInt("cost") + " diamantes do criador por 30 dias? Os requisitos serão conferidos pelo servidor.",
                        "Ativar", new ClubActionTask(screen7, this.memberJson, 1), "Cancelar", null);
                return;
            case 8:
                this.host.showAmountDialog("Enviar energia", "/clubs/transfer", this.memberJson, false, false);
                return;
            case 9:
                this.host.showAmountDialog("Recolher energia", "/clubs/reclaim", this.memberJson, true, false);
                return;
            case 10:
                ClubScreen host2 = this.host;
                MainActivity activity2 = host2.activity;
                LinearLayout listBody = UiBuilder.makeVerticalLayout(activity2, 18);
                for (String role : new String[]{"member", "admin", "agent"}) {
                    // Rows are compared by their display labels, so a member whose role is "admin"
                    // sees "Função atual" on the admin row and "Alterar função" on the other two;
                    // every row carries its own role into a RoleChangeRunnable.
                    host2.addMenuRow(listBody, ClubScreen.roleLabel(role), ClubScreen.roleLabel(role).equals(ClubScreen.roleLabel(this.memberJson.optString("role"))) ? "Função atual" : "Alterar função", new RoleChangeRunnable(host2, this.memberJson, role, 0));
                }
                UiBuilder.showContentDialog(activity2, "Função do membro", listBody, true);
                return;
            case 11:
                ClubScreen host3 = this.host;
                MainActivity activity3 = host3.activity;
                // Without loaded clubDetails the case returns without showing anything.
                if (host3.clubDetails != null) {
                    LinearLayout options = UiBuilder.makeVerticalLayout(activity3, 18);
                    // The unlink row always comes first and goes through the confirmation in code
                    // 2 instead of posting directly.
                    host3.addMenuRow(options, "Sem agente", "Desvincular jogador", new ClubActionTask(host3, this.memberJson, 2));
                    // If "members" is missing, only the unlink row is shown.
                    JSONArray clubMembers = host3.clubDetails.optJSONArray("members");
                    if (clubMembers != null) {
                        for (int i = 0; i < clubMembers.length(); ++i) {
                            JSONObject agent = clubMembers.optJSONObject(i);
                            // Only entries whose role is exactly "agent" become rows; null entries
                            // are skipped.
                            if (agent != null && "agent".equals(agent.optString("role"))) {
                                host3.addMenuRow(options, agent.optString("name"), "Vincular a este agente", new AgentAssignTask(host3, agent, this.memberJson, 0));
                            }
                        }
                    }
                    UiBuilder.showContentDialog(activity3, "Agente responsável", options, true);
                    return;
                }
                return;
            case 12:
                this.host.showAmountDialog("Abastecer agente", "/clubs/agents/fund", this.memberJson, false, false);
                return;
            case 13:
                ClubScreen host4 = this.host;
                MainActivity activity4 = host4.activity;
                LinearLayout limitForm = UiBuilder.makeVerticalLayout(activity4, 18);
                // Per its hint, an empty field means no limit.
                EditText limitInput = host4.createInput("Limite diário em energia (vazio = livre)", true);
                UiBuilder.addWithTopMargin(limitForm, limitInput, 12);
                Button save = UiBuilder.makeButton(activity4, "Salvar limite", true);
                UiBuilder.addWithTopMargin(limitForm, save, 18);
                Dialog limitDialog = UiBuilder.showContentDialog(activity4, "Limite diário", limitForm, true);
                // The save listener gets the input, the member and the dialog, so it can read the
                // value and close the dialog itself.
                save.setOnClickListener(new ActionClickListener(host4, limitInput, this.memberJson, limitDialog));
                return;
            case 14:
                this.host.showAmountDialog("Enviar diamantes", "/clubs/diamonds/send", this.memberJson, false, true);
                return;
            default:
                // Reached for any code not listed above, for example 15, and loads transfers for
                // the member's id.
                this.host.loadTransfers(this.memberJson.optString("id"));
                return;
        }
    }
}
