/*
 * A click listener that does a different screen action depending on `kind`, casting its three
 * untyped fields to whatever that action needs. Kinds 1 to 5 each have a case, and any other value
 * falls to the economy-screen branch. Each kind expects one particular set of objects in `target`,
 * `extra` and `payload`, so pairing a kind with the wrong objects fails with a
 * `ClassCastException` when clicked.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import app.dispatch.ActionDispatcher;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final Object payload;

    /**
     * `marker` is ignored. Unlike the other constructor, this one keeps the argument order of
     * `target`, `extra` and `payload`.
     */
    public ActionClickListener2(int kind, Object target, Object extra, Object payload, boolean marker) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
    }

    /**
     * `first` goes to `payload` and `second` to `extra`. For kind 4, for example, the caller
     * passes the name `EditText` as `first` and the `Dialog` as `second`.
     */
    public ActionClickListener2(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = first;
        this.extra = second;
    }

    @Override
    public void onClick(View view) {
        // kind selects which screen action this listener performs
        switch (kind) {
            case 1: {
                TextView amount = (TextView) target;
                Dialog dialog = (Dialog) payload;
                SafetyRunnable action = (SafetyRunnable) extra;
                // The amount text is cleared and the dialog closed before the action runs, so the
                // action sees an emptied field.
                amount.setText("");
                dialog.dismiss();
                action.run();
                return;
            }
            case 2: {
                AccountScreen screen = (AccountScreen) target;
                // The one-element array works as a flag shared by reference, so whoever holds the
                // same array sees `true` after this click.
                boolean[] imageChanged = (boolean[]) payload;
                PlayerAvatarView[] previews = (PlayerAvatarView[]) extra;
                imageChanged[0] = true;
                // Only the first four previews are dimmed, so the array must hold at least four
                // entries or this throws.
                for (int i = 0; i < 4; i++) previews[i].setAlpha(0.50f);
                UiBuilder.showMessageDialog(screen.activity, "Foto do Google", "A foto da sua conta vinculada será usada ao salvar.", "Entendi", null, null, null);
                return;
            }
            case 3: {
                ClubScreen screen = (ClubScreen) target;
                Button button = (Button) extra;
                Runnable[] callbacks = (Runnable[]) payload;
                // `pending` and the disabled button together stop repeated clicks from sending a
                // second request. This listener never clears the flag.
                if (screen.pending) {
                    return;
                }
                screen.pending = true;
                button.setEnabled(false);
                screen.api.sendSigned("/clubs/read-notifications", screen.clubBody(), new ActionDispatcher(screen, 10, callbacks));
                return;
            }
            case 4: {
                ClubScreen screen = (ClubScreen) target;
                EditText nameInput = (EditText) payload;
                Dialog dialog = (Dialog) extra;
                // The name is trimmed before sending, so "  Lions " is sent as "Lions".
                screen.postAction("/clubs/update", screen.clubBody("name", nameInput.getText().toString().trim()), new UiTask(14, dialog));
                return;
            }
            case 5: {
                LeagueScreen screen = (LeagueScreen) target;
                EditText input = (EditText) payload;
                Dialog dialog = (Dialog) extra;
                try {
                    // A parse failure and an amount of zero or less both land in the catch and
                    // show the same message. For example, "0" parses to 0, hits the throw, and the
                    // user sees the invalid-amount text.
                    long amount = UiBuilder.parseAmount(input.getText().toString());
                    if (amount <= 0) throw new IllegalArgumentException();
                    UiBuilder.showMessageDialog(screen.activity, "Abastecer jackpot?", "Mover " + UiBuilder.formatAmount(amount) + " energia da reserva para o fundo do jackpot?", "Confirmar", new JackpotFundTask(screen, amount, dialog, 1), "Cancelar", null);
                } catch (Exception error) {
                    screen.showMessage("Informe uma quantidade válida de energia.");
                }
                return;
            }
            // Reached for every `kind` other than 1 to 5, including 0 and negative values.
            default: {
                EconomyScreen screen = (EconomyScreen) target;
                String tier = (String) extra;
                JSONObject code = (JSONObject) payload;
                // `optInt` gives 0 when "days" is absent, so the prompt would then read "por 0
                // dia(s)".
                UiBuilder.showMessageDialog(screen.activity, "Resgatar cartão VIP", "Ativar VIP " + tier + " por " + code.optInt("days") + " dia(s)? Se houver VIP da mesma categoria, os dias serão somados.", "Resgatar", new TaskRunnable(screen, 1, code), "Cancelar", null);
                return;
            }
        }
    }
}
