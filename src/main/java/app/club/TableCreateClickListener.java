/*
 * Validates the create-table form, builds the request body and asks for confirmation before
 * creating. Mode position 2 means a points table whose entry comes from a spinner; any other
 * position uses a typed stake. A valid form leads to a summary in a confirm dialog, whose Create
 * action passes the body, the form dialog and the format flag to DialogActionRunnable. Parse
 * errors, out-of-range stakes and failures while building the body all show the same energy
 * message.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import org.json.JSONObject;

public final class TableCreateClickListener implements View.OnClickListener {
    public final ClubScreen owner;
    public final Spinner modeSpinner;
    public final Spinner valueSpinner;
    public final EditText stakeInput;
    public final EditText nameInput;
    public final boolean unnamedAllowed;
    public final Spinner rakeSpinner;
    public final Switch proximitySwitch;
    public final Switch renewSwitch;
    public final String summaryPrefix;
    public final Dialog dialog;

    public TableCreateClickListener(ClubScreen owner, Spinner modeSpinner, Spinner valueSpinner, EditText stakeInput, EditText nameInput, boolean unnamedAllowed, Spinner rakeSpinner, Switch proximitySwitch, Switch renewSwitch, String summaryPrefix, Dialog dialog) { this.owner = owner; this.modeSpinner = modeSpinner; this.valueSpinner = valueSpinner; this.stakeInput = stakeInput; this.nameInput = nameInput; this.unnamedAllowed = unnamedAllowed; this.rakeSpinner = rakeSpinner; this.proximitySwitch = proximitySwitch; this.renewSwitch = renewSwitch; this.summaryPrefix = summaryPrefix; this.dialog = dialog; }

    @Override
    public void onClick(View v) {
        long stake;
        boolean pointFormat;
        String name;
        JSONObject tablePayload;
        String passModeLabel;
        String confirmMessage;
        try {
            // Position 2 selects points format. Of the other positions, 1 sends passMode "plus"
            // and any other sends "normal".
            pointFormat = this.modeSpinner.getSelectedItemPosition() == 2;
            // A points entry is the spinner value times 100, so "5" becomes 500. Typed stakes go
            // through parseAmount instead.
            stake = pointFormat ? Long.parseLong(this.valueSpinner.getSelectedItem().toString()) * 100 : UiBuilder.parseAmount(this.stakeInput.getText().toString());
            // Only typed stakes are range-checked, to 1 through 1000 after parsing; points entries
            // are not.
            if (!pointFormat && (stake <= 0 || stake > 1000)) throw new IllegalArgumentException();
            name = this.nameInput.getText().toString().trim();
        } catch (Exception error) {
            this.owner.showMessage("Informe energia por passe acima de 0 até 10.");
            return;
        }
        try {
            // The trimmed name must have at least 2 characters unless unnamedAllowed is true.
            if (this.unnamedAllowed || name.length() >= 2) {
                // Alternating key and value pairs handed to clubBody.
                Object[] fields = new Object[10];
                fields[0] = "name";
                fields[1] = name;
                fields[2] = "rakePercent";
                // The rake is five times the spinner position. For example, position 3 gives 15.
                fields[3] = this.rakeSpinner.getSelectedItemPosition() * 5;
                fields[4] = "proximityRestricted";
                fields[5] = this.proximitySwitch.isChecked();
                fields[6] = "autoRenew";
                fields[7] = this.renewSwitch.isChecked();
                fields[8] = "roomRentalAccepted";
                // roomRentalAccepted is always sent as 1.
                fields[9] = 1;
                tablePayload = this.owner.clubBody(fields);
                // Points tables send "entry" and no passMode; stake tables send "stake" plus
                // passMode.
                if (pointFormat) tablePayload.put("entry", stake); else {
                    tablePayload.put("stake", stake);
                    tablePayload.put("passMode", this.modeSpinner.getSelectedItemPosition() == 1 ? "plus" : "normal");
                }
                if (pointFormat) passModeLabel = "Pontos · entrada "; else passModeLabel = "Energia por passe: ";
                // The summary formats the same stake value that goes into the body. The renewal
                // line appears only when auto-renew is on.
                confirmMessage = this.summaryPrefix + "\n" + passModeLabel + UiBuilder.formatAmount(stake) + " energia."
                        + (this.renewSwitch.isChecked() ? "\nRenovação automática: 1 diamante a cada 24 horas." : "");
                Runnable createAction = new DialogActionRunnable(0, this.owner, tablePayload, this.dialog, pointFormat);
                UiBuilder.showMessageDialog(this.owner.activity, "Criar mesa?", confirmMessage, "Criar", createAction, "Cancelar", null);
                return;
            }
            this.owner.showMessage("Informe um nome para a mesa.");
            return;
        } catch (Exception error) {
            this.owner.showMessage("Informe energia por passe acima de 0 até 10.");
            return;
        }
    }
}
