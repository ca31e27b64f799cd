/*
 * Validates an amount to move from the club wallet to the table. If the amount passes, it asks for
 * confirmation; any failure shows one corrective message.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class TransferClickListener2 implements View.OnClickListener {
    public final EditText amountInput;
    public final long minAmount;
    public final long clubBalance;
    public final long tableMaximum;
    public final long seatedAmount;
    public final MainActivity activity;
    public final Dialog dialog;
    public final ActivityCallback3 commandSender;
    public final JSONObject room;

    public TransferClickListener2(EditText amountInput, long minAmount, long clubBalance, long tableMaximum, long seatedAmount, MainActivity activity, Dialog dialog, ActivityCallback3 commandSender, JSONObject room) {
        this.amountInput = amountInput;
        this.minAmount = minAmount;
        this.clubBalance = clubBalance;
        this.tableMaximum = tableMaximum;
        this.seatedAmount = seatedAmount;
        this.activity = activity;
        this.dialog = dialog;
        this.commandSender = commandSender;
        this.room = room;
    }

    @Override
    public final void onClick(View view) {
        EditText amountInput = this.amountInput;
        long minAmount = this.minAmount;
        MainActivity activity = this.activity;
        Dialog dialog = this.dialog;
        ActivityCallback3 commandSender = this.commandSender;
        JSONObject room = this.room;

        try {
            // Parse failures land in the same catch as the limit checks below.
            long amount = UiBuilder.parseAmount(amountInput.getText().toString());
            // Limits are the minimum, the club balance, and the space left under the table maximum
            // (maximum minus seated). For example, maximum 1000 with 700 seated allows at most 300.
            if (amount < minAmount || amount > this.clubBalance || amount > this.tableMaximum - this.seatedAmount) {
                // The exception needs no message, because the catch shows fixed text that names
                // all three limits. The bounds are inclusive, so exactly 300 in the example above
                // passes.
                throw new IllegalArgumentException();
            }

            // Nothing moves until Confirmar, which hands DeferredRequest2 the form dialog, the
            // sender, the room and the amount.
            UiBuilder.showMessageDialog(activity, "Adicionar energia?", "Mover " + UiBuilder.formatAmount(amount) + " energia do clube para a mesa?", "Confirmar", new DeferredRequest2(dialog, commandSender, room, amount), "Cancelar", null);
        } catch (Exception error) {
            // Only the minimum in this text is filled in from the field; the club balance and the
            // table maximum are just named.
            UiBuilder.showMessageDialog(activity, "Confira o valor", "Informe pelo menos " + UiBuilder.formatAmount(minAmount) + " energia, dentro do saldo do clube e do máximo da mesa.", "Entendi", null, null, null);
        }

    }

}
