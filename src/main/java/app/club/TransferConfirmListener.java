/*
 * Click handler that turns a club transfer or reclaim form into a confirmation. It writes a
 * summary of the per-member amount, the fees and the total, and builds a request body carrying one
 * member id or an array of ids. It then picks the single or batch endpoint and hands everything to
 * DeferredRequestRunnable, which runs only if the user confirms.
 */
package app.club;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransferConfirmListener implements View.OnClickListener {
    // 1: confirmation of a club transfer or reclaim
    public final int kind;
    /**
     * These fields are stored as Object and cast back to their real types in onClick.
     */
    public final Object clubScreen;
    public final Object amounts;
    public final Object members;
    public final KeyEvent.Callback dialog;
    public final boolean reclaim;
    public final Button button;

    /**
     * amounts must hold at least three values: the per-member amount, the group fees and the
     * total. members must not be empty, because a single member is read with get(0).
     */
    public TransferConfirmListener(ClubScreen clubScreen, Button button, long[] amounts, List members, boolean reclaim, Dialog dialog) {
        this.kind = 1;
        this.clubScreen = clubScreen;
        this.button = button;
        this.amounts = amounts;
        this.members = members;
        this.reclaim = reclaim;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            default:
                ClubScreen clubScreen = (ClubScreen) this.clubScreen;
                long[] amounts = (long[]) this.amounts;
                List members = (List) this.members;
                Dialog dialog = (Dialog) this.dialog;
                boolean reclaim = this.reclaim;
                Button button = this.button;
                // While the button is disabled, the tap does nothing.
                if (button.isEnabled()) {
                    long amount = amounts[0];
                    long fees = amounts[1];
                    long total = amounts[2];
                    String message = members.size() + " jogador(es) × " + UiBuilder.formatAmount(amount) + " energia.\nTaxas do grupo: " + UiBuilder.formatAmount(fees) + " energia.\n" + (reclaim ? "A reserva recebe: " : "Débito total da reserva: ") + UiBuilder.formatAmount(total) + " energia.\nO grupo será processado por inteiro.";
                    JSONArray memberIds = new JSONArray();
                    Iterator it = members.iterator();
                    while (it.hasNext()) {
                        memberIds.put(((JSONObject) it.next()).optString("id"));
                    }
                    // The body starts from clubBody with the amount and transferFeeAccepted set to
                    // 5.
                    JSONObject clubParams = clubScreen.clubBody("amount", amount, "transferFeeAccepted", 5);
                    try {
                        // More than one member sends memberIDs as an array; exactly one member
                        // sends memberID as a string.
                        if (members.size() > 1) {
                            clubParams.put("memberIDs", memberIds);
                        } else {
                            clubParams.put("memberID", ((JSONObject) members.get(0)).optString("id"));
                        }
                    } catch (Exception ignored) {
                    }
                    String path = reclaim ? "/clubs/reclaim" : "/clubs/transfer";
                    // Example: a reclaim for three members posts to /clubs/reclaim-batch, while a
                    // send to one member posts to /clubs/transfer.
                    if (members.size() > 1) {
                        path = path.concat("-batch");
                    }
                    // Nothing is sent at this point. DeferredRequestRunnable kind 1 receives the
                    // path, the body and the form dialog, and runs only when Confirmar is picked.
                    UiBuilder.showMessageDialog(clubScreen.activity, "Confirmar " + (reclaim ? "recolhimento" : "envio"), message, "Confirmar", new DeferredRequestRunnable(clubScreen, path, clubParams, dialog, 1), "Voltar", null);
                    break;
                }
                break;
        }
    }
}
