package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class TransferClickListener2 implements View.OnClickListener {
    public final EditText amountInput;
    public final long minAmount;
    public final long maxAmount;
    public final long clubBalance;
    public final long seatedAmount;
    public final MainActivity activity;
    public final Dialog dialog;
    public final ActivityCallback3 transferService;
    public final JSONObject club;

    public TransferClickListener2(EditText amountInput, long minAmount, long maxAmount, long clubBalance, long seatedAmount, MainActivity activity, Dialog dialog, ActivityCallback3 transferService, JSONObject club) {
        this.amountInput = amountInput;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.clubBalance = clubBalance;
        this.seatedAmount = seatedAmount;
        this.activity = activity;
        this.dialog = dialog;
        this.transferService = transferService;
        this.club = club;
    }

    @Override
    public final void onClick(View it) {
        EditText amountInput = this.amountInput;
        long minAmount = this.minAmount;
        MainActivity activity = this.activity;
        Dialog dialog = this.dialog;
        ActivityCallback3 transferService = this.transferService;
        JSONObject club = this.club;

        try {
            long amount = UiBuilder.parseAmount(amountInput.getText().toString());
            // Limits are the minimum, the table maximum, and the club's free balance (balance
            // minus seated). For example, balance 1000 with 700 seated allows at most 300.
            if (amount < minAmount || amount > this.maxAmount || amount > this.clubBalance - this.seatedAmount) {
                throw new IllegalArgumentException();
            }

            // Nothing is moved here. The transfer runs only from the Confirm action, and Cancel
            // does nothing.
            UiBuilder.showMessageDialog(activity, "Adicionar energia?", "Mover " + UiBuilder.formatAmount(amount) + " energia do clube para a mesa?", "Confirmar", new DeferredRequest2(dialog, transferService, club, amount), "Cancelar", (String)null);
        } catch (Exception error) {
            UiBuilder.showMessageDialog(activity, "Confira o valor", "Informe pelo menos " + UiBuilder.formatAmount(minAmount) + " energia, dentro do saldo do clube e do máximo da mesa.", "Entendi", (Runnable)null, (String)null, (String)null);
        }

    }

}
