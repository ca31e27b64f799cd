/*
 * Handles taps on dialog buttons, with kind choosing one of four actions: saving switch settings,
 * checking the account-deletion ID, resending a login challenge, or validating a bot count and
 * starting balance for a tournament. The five Object fields are cast per kind, so the slots a
 * creator fills must match the casts in onClick. Two of the actions only open a confirmation
 * dialog, whose Runnable does the real work later.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import app.credential.ResponseHandler;
import app.tournament.TournamentDialog;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

/**
 * Ouvinte de cliques para os botões dos diálogos.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object source;
    public final Object data;
    public final Object extra;
    public final Object owner;
    public final Object target;

    /**
     * Shortcut for kind 2 that reorders its arguments into the general constructor: activity
     * becomes owner, client becomes data, challenge becomes extra, button becomes source and the
     * account input becomes target.
     */
    public DialogClickListener(Button button, ApiClient client, JSONObject[] challenge, MainActivity activity, EditText accountInput) {
        this(activity, client, challenge, button, accountInput, 2);
    }

    @Override public void onClick(View v) {
        switch (kind) {
            case 0 -> ((MainActivity) owner).saveSwitchSettings((String[]) data, (Switch[]) extra, (Button) source, (Dialog) target, v);
            case 1 -> {
                AccountScreen accountScreen = (AccountScreen) owner;
                EditText confirmInput = (EditText) data;
                JSONObject profile = (JSONObject) extra;
                Button confirmButton = (Button) source;
                Dialog[] openDialogs = (Dialog[]) target;
                MainActivity activity = accountScreen.activity;
                String title;
                String message;
                // The typed ID, after trimming, must match the profile's playerID exactly. A
                // mismatch only shows a hint and sends nothing.
                if (!confirmInput.getText().toString().trim().equals(profile.optString("playerID"))) {
                    title = "Confira o ID";
                    message = "Digite seu ID de jogador para continuar.";
                } else {
                    // With no pending operation, the final confirmation opens and its confirm
                    // button runs ActionRunnable kind 0. The return skips the info dialog below.
                    if (!accountScreen.api.hasPendingOperation()) {
                        UiBuilder.showMessageDialog(activity, "Excluir definitivamente sua conta?",
                                "Sua sessão será encerrada. Se houver uma mão em andamento, a exclusão termina após essa mão. Esta ação não pode ser desfeita.",
                                "Confirmar exclusão", new ActionRunnable(accountScreen, confirmButton, confirmInput, openDialogs, 0),
                                "Cancelar", null);
                        return;
                    }
                    title = "Conta";
                    message = "Confirme a operação pendente antes de excluir a conta.";
                }
                // One info dialog serves both refusal cases: a wrong ID or a pending operation.
                UiBuilder.showMessageDialog(activity, title, message, "Entendi", null, null, null);
            }
            case 2 -> {
                Button button = (Button) source;
                ApiClient client = (ApiClient) data;
                // Only challenge[0] is read, and its challengeID names the challenge to resend.
                JSONObject[] challenge = (JSONObject[]) extra;
                MainActivity activity = (MainActivity) owner;
                EditText accountInput = (EditText) target;
                // The button stays disabled at least until the resend reply, which
                // ResponseHandler kind 3 receives.
                button.setEnabled(false);
                client.sendSigned("/auth/challenge/resend/native",
                        ApiClient.jsonOf("challengeID", challenge[0].optString("challengeID")),
                        new ResponseHandler(button, activity, challenge, accountInput, 3));
            }
            default -> {
                TournamentDialog tournamentDialog = (TournamentDialog) owner;
                EditText countInput = (EditText) data;
                EditText balanceInput = (EditText) extra;
                JSONObject tournament = (JSONObject) source;
                Dialog dialog = (Dialog) target;
                try {
                    // A non-numeric count makes parseInt throw, which lands in the catch below
                    // like any other bad input.
                    int botCount = Integer.parseInt(countInput.getText().toString());
                    long balance = UiBuilder.parseAmount(balanceInput.getText().toString());
                    // Accepts 1 to 20 bots, each with a starting balance at least equal to the
                    // tournament entry. For example, an entry of 500 rejects a balance of 400.
                    if (botCount < 1 || botCount > 20 || balance < tournament.optLong("entry")) {
                        throw new IllegalArgumentException();
                    }
                    // multiplyExact throws ArithmeticException on long overflow, which is also
                    // caught below. For example, 5 bots at 1000 each give a total of 5000 moved
                    // from the reserve.
                    long total = Math.multiplyExact(balance, (long) botCount);
                    UiBuilder.showMessageDialog(tournamentDialog.activity, "Adicionar bots?",
                            "Criar " + botCount + " bots de teste e mover " + UiBuilder.formatAmount(total)
                            + " energia da reserva para suas carteiras? Cada bot pagará a inscrição.",
                            "Adicionar", new BotTournamentTask(tournamentDialog, tournament, botCount, balance, dialog), "Cancelar", null);
                } catch (Exception invalid) {
                    // Reached on any parse, range or overflow failure, and always shows the same
                    // message.
                    UiBuilder.showInfoDialog(tournamentDialog.activity, "Torneios",
                            "Use de 1 a 20 bots e saldo inicial ao menos igual à inscrição.");
                }
            }
        }
    }

    /**
     * General constructor. Kind comes last, and the other slots hold whatever that kind's case
     * casts them to.
     */
    public DialogClickListener(Object owner, Object data, Object extra, Object source, Object target, int kind) {
        this.kind = kind; this.owner = owner; this.data = data; this.extra = extra; this.source = source; this.target = target;
    }
}
