/*
 * Recalculates an energy transfer preview each time it runs. It parses and validates the
 * per-player amount, derives 5% fees and the reserve total, and checks whether the move is
 * affordable. It then stores the results in the shared totals array and rebuilds the summary rows,
 * warning text and confirm button. In collecting mode the players pay and the reserve receives the
 * subtotal minus fees; otherwise the reserve pays the subtotal plus fees.
 */
package app.club;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

public final class EnergyUpdater implements Runnable {
        public final ClubScreen screen;
        public final EditText input;
        public final List players;
        public final boolean collecting;
        /**
         * Shared with the caller and overwritten on every run: index 0 holds the amount, index 1
         * the fees, index 2 the total.
         */
        public final long[] totals;
        public final LinearLayout summary;
        public final TextView warning;
        public final Button confirmButton;

        public EnergyUpdater(ClubScreen screen, EditText amountField, List memberList, boolean isCollecting, long[] totalArray, LinearLayout summaryRows, TextView warningText, Button actionButton) {
            this.screen = screen;
            this.input = amountField;
            this.players = memberList;
            this.collecting = isCollecting;
            this.totals = totalArray;
            this.summary = summaryRows;
            this.warning = warningText;
            this.confirmButton = actionButton;
        }

        @Override
        public void run() {
            // Parse the entered per-player amount.
            long amount;
            try {
                amount = UiBuilder.parseAmount(input.getText().toString());
            } catch (Exception ignored) {
                // Unparseable text counts as 0, which fails validation below.
                amount = 0;
            }
            int playerCount = players.size();
            // Accepts 1 to 1,000,000 energy per player and 1 to 100 players.
            boolean valid = amount > 0 && amount <= 1000000
                    && playerCount > 0 && playerCount <= 100;
            // Invalid input is zeroed so the summary rows show zeros instead of stale numbers.
            amount = valid ? amount : 0;
            // Compute the 5% fees and the reserve total.
            long fees = playerCount * Math.round(amount / 20.0);
            long subtotal = playerCount * amount;
            // With 3 players at 30, the subtotal is 90; collecting gives 84 to the reserve,
            // sending costs it 96.
            long total = collecting ? (subtotal - fees) : (subtotal + fees);
            boolean affordable;
            if (collecting) {
                affordable = true;
                for (JSONObject player : (List<JSONObject>) players) {
                    // A player with no "balance" reads as -1 and so blocks the action. Each player
                    // must hold the full amount.
                    if (player.optLong("balance", -1) < amount) affordable = false;
                }
            } else {
                // A club with no "bank" value reads as 0.
                affordable = screen.club.optLong("bank") >= total;
            }
            totals[0] = amount;
            totals[1] = fees;
            totals[2] = total;
            summary.removeAllViews();
            screen.addEnergyRow(summary,
                    "Energia · " + players.size() + " jogador(es)", subtotal, false);
            screen.addEnergyRow(summary, "Taxas · 5% por jogador", fees, false);
            screen.addEnergyRow(summary, collecting
                    ? "A reserva recebe" : "Total da reserva", total, true);
            String message = "";
            // The warning appears only for valid input; invalid input leaves the button disabled
            // without a message.
            if (valid && !affordable) {
                message = collecting
                        ? "Um ou mais jogadores não têm essa energia disponível na carteira."
                        : "A reserva não cobre o envio e as taxas de todos os jogadores.";
            }
            warning.setText(message);
            warning.setVisibility(warning.getText().length() == 0
                    ? View.GONE : View.VISIBLE);
            // The button also stays disabled while the screen has a request pending.
            confirmButton.setEnabled(valid && affordable && !screen.pending);
            // Dims the button whenever it is disabled, for any of the three reasons.
            confirmButton.setAlpha(confirmButton.isEnabled() ? 1f : 0.45f);
        }
    }
