/*
 * Validates an energy or diamond transfer amount typed into a dialog, writes a confirmation text
 * with the fee, and builds the request body. A DeferredRequestRunnable sends that body to path
 * only after the user confirms. The path decides the member id key and whether the fee text
 * mentions the club reserve. Every parse or validation failure lands in the single catch and shows
 * one message.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

public final class TransferClickListener implements View.OnClickListener {
    public final boolean isDiamonds;
    public final EditText amountInput;
    public final String recipientName;
    public final String path;
    public final boolean feeFromAmount;
    public final JSONObject member;
    public final String title;
    public final Dialog dialog;
    public final ClubScreen clubScreen;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String recipientName = this.recipientName;
        String title = this.title;
        Dialog dialog = this.dialog;
        ClubScreen clubScreen = this.clubScreen;
        boolean isDiamonds = this.isDiamonds;
        EditText amountInput = this.amountInput;
        try {
            // Diamonds are parsed as a plain long after trimming; energy text goes through
            // UiBuilder.parseAmount.
            long amount = isDiamonds ? Long.parseLong(amountInput.getText().toString().trim()) : UiBuilder.parseAmount(amountInput.getText().toString());
            if (amount <= 0) {
                // Throwing here reuses the catch below, so zero and negative amounts get the same
                // message as unparsable text.
                throw new IllegalArgumentException();
            }
            // Only diamonds are checked against a balance, the club's diamonds field.
            if (isDiamonds && amount > clubScreen.club.optLong("diamonds")) {
                clubScreen.showMessage("Diamantes insuficientes na sua carteira.");
                return;
            }
            // The energy fee is 5 percent, rounded: 1000 gives 50, and 30 gives 1.5, rounded to 2.
            // Diamonds carry no fee.
            long fee = isDiamonds ? 0L : Math.round(amount / 20.0);
            String message = (isDiamonds ? Long.toString(amount) : UiBuilder.formatAmount(amount)) + (isDiamonds ? " diamantes" : " energia") + " para " + recipientName + ".";
            if (isDiamonds) {
                message = message + "\nOrigem: sua carteira pessoal.";
            }
            String path = this.path;
            if (!isDiamonds) {
                boolean agentWallet = "/clubs/agents/send".equals(path) || "/clubs/agents/player-return".equals(path);
                StringBuilder sb = new StringBuilder();
                sb.append(message);
                sb.append("\nTaxa: ");
                sb.append(UiBuilder.formatAmount(fee));
                sb.append(" energia.");
                // Agent paths say the fee comes from the club reserve. Otherwise feeFromAmount
                // picks net or gross: for 1000 with a fee of 50, the text shows 950 received or
                // 1050 total.
                sb.append(agentWallet ? " A taxa sai da reserva do clube." : this.feeFromAmount ? "\nA reserva receberá " + UiBuilder.formatAmount(amount - fee) + " energia." : "\nTotal da reserva: " + UiBuilder.formatAmount(amount + fee) + " energia.");
                message = sb.toString();
            }
            JSONObject params = clubScreen.clubBody("amount", amount);
            JSONObject member = this.member;
            if (member != null) {
                // The fund path names the member as agentID; every other path uses memberID.
                params.put("/clubs/agents/fund".equals(path) ? "agentID" : "memberID", member.optString("id"));
            }
            if (!isDiamonds) {
                params.put("transferFeeAccepted", 5);
            }
            UiBuilder.showMessageDialog(clubScreen.activity, title.concat("?"), message, "Confirmar", new DeferredRequestRunnable(clubScreen, path, params, dialog, 0), "Cancelar", null);
        } catch (Exception ignored) {
            clubScreen.showMessage("Informe uma quantidade válida acima de zero.");
        }
    }

    public TransferClickListener(ClubScreen clubScreen, boolean isDiamonds, EditText amountInput, String recipientName, String path, boolean feeFromAmount, JSONObject member, String title, Dialog dialog) {
        this.clubScreen = clubScreen;
        this.isDiamonds = isDiamonds;
        this.amountInput = amountInput;
        this.recipientName = recipientName;
        this.path = path;
        this.feeFromAmount = feeFromAmount;
        this.member = member;
        this.title = title;
        this.dialog = dialog;
    }
}
