/*
 * Click handler that opens a confirmation dialog whose confirm action is a task, with kind
 * choosing the flow: 0 disables the authenticator, 1 is a club moderation action, 2 saves a league
 * loss control, 3 saves entry limits, and any other kind creates a tournament. Kinds 2 and up
 * check their inputs first, and invalid input shows a message instead of the confirmation. The
 * seven fields are untyped slots whose meaning depends on kind, filled by the constructor for that
 * flow. No request is sent from here; the confirm task does that only if the user accepts.
 */
package app.club;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.dispatch.ClubSession;
import app.tournament.TournamentDialog;

import com.galronor.app.MainActivity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DialogClickListener2 implements View.OnClickListener {
    /**
     * Selects the onClick branch; the other fields are cast to the types the matching constructor
     * stored, so a mismatched kind throws ClassCastException.
     */
    public final int kind;
    public final Object host;
    public final Object input;
    public final KeyEvent.Callback view;
    public final Object payload;
    public final Object extra;
    public final Dialog dialog;

    /**
     * Kind 0 keeps the submit button in view, the parent dialog in extra and the backup JSON in
     * payload, and onClick passes them unchanged to RequestTask kind 0.
     */
    public DialogClickListener2(AccountScreen host, Button submit, EditText input, Dialog dialog, Dialog parent, JSONObject backup) {
        this.kind = 0;
        this.host = host;
        this.view = submit;
        this.input = input;
        this.dialog = dialog;
        this.extra = parent;
        this.payload = backup;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
        AccountScreen host = (AccountScreen) this.host;
        Button submitButton = (Button) this.view;
        EditText codeInput = (EditText) input;
        Dialog verificationDialog = (Dialog) extra;
        JSONObject confirmation = (JSONObject) payload;
        // Only asks for confirmation; the code is read when RequestTask runs, so the text at
        // confirm time is what gets sent.
        UiBuilder.showMessageDialog(host.activity, "Desativar autenticador?", "Seu acesso deixará de exigir o segundo fator.", "Desativar", new RequestTask(host, submitButton, codeInput, dialog, verificationDialog, confirmation), "Cancelar", null);
        break;

            case 1:
            ClubSession clubHost = (ClubSession) this.host;
            String actionLabel = (String) input;
            Button confirmButton = (Button) this.view;
            JSONObject member = (JSONObject) payload;
            String action = (String) extra;
            // The action label is both the question and the confirm button text, so a label X asks
            // "X?".
            UiBuilder.showMessageDialog(clubHost.activity, "Ação de moderação", actionLabel + "?", actionLabel, new BackgroundActionTask(clubHost, confirmButton, member, action, dialog), "Cancelar", null);
            break;

            case 2:
            LeagueScreen league = (LeagueScreen) this.host;
            EditText lossLimitInput = (EditText) input;
            CompoundButton blockSwitch = (Switch) this.view;
            String clubId = (String) extra;
            JSONObject lossSummary = (JSONObject) payload;
            Dialog controlDialog = dialog;
            try {
                String rawLimit = lossLimitInput.getText().toString().trim();
                // A blank limit becomes JSONObject.NULL and is sent as a null lossLimit; any other
                // text must parse, or the catch below shows the error.
                Object lossLimitValue = rawLimit.isEmpty() ? JSONObject.NULL : UiBuilder.parseAmount(rawLimit);
                boolean blocked = blockSwitch.isChecked();
                // RequestTask kind 3 takes its league branch, which reads the switch again on
                // confirm instead of the value shown in this message.
                UiBuilder.showMessageDialog(
                    league.activity,
                    "Salvar controle?",
                    (blocked ? "Bloquear novas entradas." : "Liberar entradas conforme o limite.")
                        + "\nLimite semanal: "
                        + (rawLimit.isEmpty() ? "sem limite" : rawLimit + " energia"),
                    "Salvar",
                    new RequestTask(league, clubId, lossSummary, blockSwitch, lossLimitValue, controlDialog, 3),
                    "Cancelar",
                    null
                );
            } catch (Exception invalidAmount) {
                league.showMessage("Informe um limite semanal válido.");
            }
            break;

            case 3:
            EditText minInput = (EditText) input;
            EditText maxInput = (EditText) this.host;
            JSONObject saved = (JSONObject) payload;
            MainActivity activity = (MainActivity) this.view;
            Dialog limitsDialog = dialog;
            ActivityCallback3 onLimits = (ActivityCallback3) extra;
            try {
                long minimum = UiBuilder.parseAmount(minInput.getText().toString());
                long maximum = UiBuilder.parseAmount(maxInput.getText().toString());
                // Valid only when stake ≤ minimum ≤ maximum ≤ 100000000; with stake 500, minimum
                // 1000 and maximum 5000 pass, while maximum 800 fails for being under the minimum.
                if (minimum < saved.optLong("stake") || maximum < minimum || maximum > 100000000L) {
                    throw new IllegalArgumentException();
                }
                UiBuilder.showMessageDialog(
                    activity,
                    "Salvar limites?",
                    "Entrada de " + UiBuilder.formatAmount(minimum) + " a " + UiBuilder.formatAmount(maximum) + " energia.",
                    "Salvar",
                    new DialogDismissTask(limitsDialog, onLimits, saved, minimum, maximum),
                    "Cancelar",
                    null
                );
            } catch (Exception invalidLimits) {
                // Catches both the thrown rule failure and any parse error, so one message covers
                // every invalid case.
                UiBuilder.showMessageDialog(activity, "Limites inválidos", "O máximo deve ser igual ou maior que o mínimo. O mínimo precisa cobrir um passe.", "Entendi", null, null, null);
            }
            break;

            default:
            // The default kind comes from the general constructor. Here view is the participants
            // field, extra the prize fields and payload the name field, as TournamentCreateRunnable
            // passes them.
            TournamentDialog dialogHost = (TournamentDialog) this.host;
            EditText entryInput = (EditText) input;
            EditText participantsInput = (EditText) this.view;
            EditText[] prizeInputs = (EditText[]) extra;
            EditText nameEdit = (EditText) payload;
            Dialog creationDialog = dialog;
            try {
                long entry = UiBuilder.parseAmount(entryInput.getText().toString());
                int participants = Integer.parseInt(participantsInput.getText().toString());
                JSONArray prizes = new JSONArray();
                long total = 0;
                // Starting at Long.MAX_VALUE lets the first prize be any positive amount; later
                // ones may equal but not exceed the one before, so 300, 200, 200 passes and 200,
                // 300, 100 fails.
                long previous = Long.MAX_VALUE;
                // Exactly three prizes, each positive and not above the one before.
                for (int index = 0; index < 3; index++) {
                    long prize = UiBuilder.parseAmount(prizeInputs[index].getText().toString());
                    if (prize <= 0 || prize > previous) throw new IllegalArgumentException();
                    // addExact throws ArithmeticException on overflow, which the catch turns into
                    // the same validation message.
                    total = Math.addExact(total, prize);
                    prizes.put(prize);
                    previous = prize;
                }
                // Checked after the prizes, so a bad prize, a non-positive entry or a count
                // outside 2 to 64 all end in the same message.
                if (entry <= 0 || participants < 2 || participants > 64) throw new IllegalArgumentException();
                UiBuilder.showMessageDialog(
                    dialogHost.activity,
                    "Criar torneio?",
                    "Reservar " + UiBuilder.formatAmount(total) + " energia do clube para o garantido?\nInscrição: " + UiBuilder.formatAmount(entry) + " energia · até " + participants + " jogadores.",
                    "Criar",
                    new TournamentCreateTask(dialogHost, nameEdit, entry, participants, prizes, creationDialog),
                    "Cancelar",
                    null
                );
            } catch (Exception invalidTournament) {
                UiBuilder.showInfoDialog(dialogHost.activity, "Torneios", "Confira inscrição, vagas e os três prêmios em ordem decrescente.");
            }
            break;
        }
    }

    /**
     * General constructor for kinds 2 and up; the objects must match the casts in that kind's
     * branch, which run outside the try blocks, or onClick throws.
     */
    public DialogClickListener2(Object host, EditText input, TextView view, Serializable extra, Object payload, Dialog dialog, int kind) {
        this.kind = kind;
        this.host = host;
        this.input = input;
        this.view = view;
        this.extra = extra;
        this.payload = payload;
        this.dialog = dialog;
    }

    public DialogClickListener2(ClubSession host, String actionLabel, Button confirmButton, JSONObject member, String action, Dialog dialog) {
        this.kind = 1;
        this.host = host;
        this.input = actionLabel;
        this.view = confirmButton;
        this.payload = member;
        this.extra = action;
        this.dialog = dialog;
    }

    /**
     * Kind 3 stores the maximum field in host and the activity in view, and its branch reads them
     * back from those slots.
     */
    public DialogClickListener2(EditText minInput, EditText maxInput, JSONObject saved, MainActivity activity, Dialog limitsDialog, ActivityCallback3 onLimits) {
        this.kind = 3;
        this.input = minInput;
        this.host = maxInput;
        this.payload = saved;
        this.view = activity;
        this.dialog = limitsDialog;
        this.extra = onLimits;
    }
}
