/*
 * Checks a table entry before confirming it. It reads the buy-in when one is required, keeps it
 * within the stake range and picks the funding wallet. It then builds a join request for a
 * confirmation dialog, and any failure shows a message dialog instead.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.dispatch.DispatchTask;

import com.galronor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JoinTableClickListener implements View.OnClickListener {
    public final boolean requiresAmount;
    public final EditText amountInput;
    public final JSONObject request;
    public final long minStake;
    public final long maxStake;
    public final JSONObject room;
    public final String[] sourceNames;
    public final JSONArray clubs;
    public final Spinner clubSpinner;
    public final MainActivity activity;
    public final Dialog dialog;
    public final ActivityCallback3 commandSender;

    public JoinTableClickListener(boolean requiresAmount, EditText amountInput, JSONObject request, long minStake, long maxStake, JSONObject room, String[] sourceNames, JSONArray clubs, Spinner clubSpinner, MainActivity activity, Dialog dialog, ActivityCallback3 commandSender) {
        this.requiresAmount = requiresAmount;
        this.amountInput = amountInput;
        this.request = request;
        this.minStake = minStake;
        this.maxStake = maxStake;
        this.room = room;
        this.sourceNames = sourceNames;
        this.clubs = clubs;
        this.clubSpinner = clubSpinner;
        this.activity = activity;
        this.dialog = dialog;
        this.commandSender = commandSender;
    }

    @Override
    public final void onClick(View view) {
        EditText amountInput = this.amountInput;
        JSONObject request = this.request;
        JSONObject room = this.room;
        String[] sourceNames = this.sourceNames;
        JSONArray clubs = this.clubs;
        Spinner clubSpinner = this.clubSpinner;
        Dialog dialog = this.dialog;
        ActivityCallback3 commandSender = this.commandSender;
        boolean requiresAmount = this.requiresAmount;
        MainActivity activity = this.activity;

        long amount;
        try {
            // When no amount is required, the field is not read and amount stays 0, so the range
            // and balance checks below are skipped.
            amount = requiresAmount ? UiBuilder.parseAmount(amountInput.getText().toString()) : 0L;
            // Parsed into a fresh copy, so the stored request stays unchanged across repeated
            // clicks.
            JSONObject joinRequest = new JSONObject(request.toString());
            // Bounds are inclusive: with a range of 100 to 1000, both 100 and 1000 pass and 99 is
            // rejected.
            if (requiresAmount && (amount < this.minStake || amount > this.maxStake)) {
                throw new IllegalArgumentException("Escolha uma entrada entre " + UiBuilder.formatAmount(this.minStake) + " e " + UiBuilder.formatAmount(this.maxStake) + " energia.");
            }

            // optLong gives 0 for a missing walletBalance. When clubs are offered, the selected
            // club's balance replaces it.
            long sourceBalance = room.optLong("walletBalance");
            if (sourceNames.length > 0) {
                // The spinner position must index clubs in the same order as sourceNames.
                JSONObject club = clubs.getJSONObject(clubSpinner.getSelectedItemPosition());
                joinRequest.put("fundingClubID", club.getString("id"));
                sourceBalance = club.optLong("balance");
            }

            // Example: an entry of 500 against a source balance of 300 is rejected.
            if (requiresAmount && amount > sourceBalance) {
                throw new IllegalArgumentException("Sua carteira de origem não tem energia suficiente.");
            }

            if (requiresAmount) {
                joinRequest.put("buyIn", amount);
            }

            // Nothing is sent until the user taps Entrar, which runs DispatchTask action 6 with
            // the join dialog, the sender and the built request.
            UiBuilder.showMessageDialog(activity, "Confirmar lugar?", requiresAmount ? "Reservar " + UiBuilder.formatAmount(amount) + " energia da carteira para esta mesa?" : "Entrar usando a carteira do clube selecionado?", "Entrar", new DispatchTask(dialog, commandSender, joinRequest, 6), "Cancelar", null);
        } catch (Exception error) {
            // Only IllegalArgumentException messages reach the user. Any other failure, such as a
            // club without an id, shows the generic amount text.
            UiBuilder.showMessageDialog(activity, "Confira a entrada", error instanceof IllegalArgumentException ? error.getMessage() : "Informe um valor válido de energia.", "Entendi", null, null, null);
        }

    }

}
