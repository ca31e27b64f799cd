/*
 * Click handler whose behaviour is chosen by kind, with four untyped slots that onClick casts
 * differently for each kind. Kind 0 posts the trimmed email to /auth/forgot through
 * ApiClient.sendSigned. Kind 1 parses an agent's daily limit and asks for confirmation before an
 * ActionRunnable saves it. Kind 2 opens the diamonds amount dialog for the member picked in a
 * spinner. Any other kind checks training energy and then starts a fresh training table on a
 * RoomTimer.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galronor.app.MainActivity;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
    // 0: password reset, 1: agent daily limit, 2: send diamonds, other: start training table
    public final int kind;
    /**
     * The types in these slots depend on kind. The constructor arguments must match the casts in
     * onClick for that kind, or the click throws ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * General constructor. Kind 1 uses the constructor at the end, which puts the ClubScreen in
     * second and the field in first to match the kind 1 casts.
     */
    public ActionClickListener(Object first, View second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                EditText emailField = (EditText) this.first;
                Button button = (Button) this.second;
                ApiClient apiClient = (ApiClient) this.third;
                MainActivity activity = (MainActivity) this.fourth;
                // Blank or whitespace-only input does nothing, and the button stays enabled.
                if (!emailField.getText().toString().trim().isEmpty()) {
                    // The button is disabled before the request is sent so repeated taps can't
                    // send it twice. AuthCallback receives the button and the activity for
                    // handling the reply.
                    button.setEnabled(false);
                    apiClient.sendSigned("/auth/forgot", ApiClient.jsonOf("email", emailField.getText().toString().trim()), new AuthCallback(button, activity));
                    break;
                }
                break;
            case 1:
                ClubScreen clubScreen = (ClubScreen) this.second;
                EditText limitField = (EditText) this.first;
                JSONObject agent = (JSONObject) this.third;
                Dialog dialog = (Dialog) this.fourth;
                try {
                    String input = limitField.getText().toString().trim();
                    // Empty input becomes JSONObject.NULL, meaning no daily limit. Otherwise the
                    // result of parseAmount is boxed as a Long, and if parseAmount throws, the
                    // catch below shows the validation message.
                    Object limit = input.isEmpty() ? JSONObject.NULL : Long.valueOf(UiBuilder.parseAmount(input));
                    // Nothing is saved at this point. ActionRunnable kind 2 receives the agent,
                    // the limit and the edit dialog, and runs only when the user picks Salvar.
                    UiBuilder.showMessageDialog(clubScreen.activity, "Alterar limite?", input.isEmpty() ? "Deixar este agente sem limite diário?" : "Limite diário de " + input + " energia?", "Salvar", new ActionRunnable(clubScreen, agent, limit, dialog, 2), "Cancelar", null);
                    break;
                } catch (Exception unused) {
                    clubScreen.showMessage("Informe um limite válido.");
                    break;
                }
            case 2:
                ClubScreen screen = (ClubScreen) this.first;
                Spinner memberSpinner = (Spinner) this.second;
                Dialog memberDialog = (Dialog) this.third;
                ArrayList members = (ArrayList) this.fourth;
                int selectedItemPosition = memberSpinner.getSelectedItemPosition();
                // Position 0 is a placeholder entry, so members are offset by one: spinner
                // position 3 reads members.get(2).
                if (selectedItemPosition < 1) {
                    screen.showMessage("Selecione um membro para receber diamantes.");
                    break;
                } else {
                    // The member dialog is closed before the amount dialog replaces it.
                    memberDialog.dismiss();
                    screen.showAmountDialog("Enviar diamantes", "/clubs/diamonds/send", (JSONObject) members.get(selectedItemPosition - 1), false, true);
                    break;
                }
            default:
                RoomTimer training = (RoomTimer) this.first;
                Spinner playerSpinner = (Spinner) this.second;
                Spinner stakeSpinner = (Spinner) this.third;
                Dialog setupDialog = (Dialog) this.fourth;
                // Player spinner position 0 means 2 players, so position 2 means 4.
                int players = playerSpinner.getSelectedItemPosition() + 2;
                // The first stake option is the free table; any other option is a stake of 200.
                long stake = stakeSpinner.getSelectedItemPosition() == 0 ? 0L : 200L;
                // Example: 3 players at stake 200 gives (59 - 21) * 200 = 7600, and 4 players
                // gives 31 * 200 = 6200. A free table gives 0, so it passes unless energy is
                // negative.
                long minimum = (59 - (players * 7)) * stake;
                if (training.energy < minimum) {
                    training.showNotice("Energia de treino", "Receba saldo de treino ou escolha a mesa grátis. Mínimo: " + UiBuilder.formatAmount(minimum) + " energia.");
                } else {
                    training.match = new DominoGame(players, stake, null);
                    // Slot 0 holds the player's current energy. The other three seats get at least
                    // 10000, or the minimum when that is larger; with a minimum of 7600 each seat
                    // gets 10000.
                    training.baseline = new long[]{training.energy, Math.max(10000L, minimum), Math.max(10000L, minimum), Math.max(10000L, minimum)};
                    training.round = 1;
                    training.roundId = UUID.randomUUID().toString();
                    training.settled = false;
                    training.bonusTime = false;
                    // The deadline is 60000 ms after the moment the table starts.
                    training.deadline = System.currentTimeMillis() + 60000;
                    // All session state is reset before startRound and showTable read it.
                    training.startRound();
                    setupDialog.dismiss();
                    training.showTable();
                    break;
                }
                break;
        }
    }

    public ActionClickListener(ClubScreen clubScreen, EditText limitField, JSONObject agent, Dialog dialog) {
        this.kind = 1;
        this.second = clubScreen;
        this.first = limitField;
        this.third = agent;
        this.fourth = dialog;
    }
}
