package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import app.requests.JoinRequestDecision;

/**
 * One click listener for two confirmations, chosen by mode. The fields are typed as Object, so
 * each mode casts them back to the types its constructor stored. A mismatch fails only at click
 * time.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object value;
    public final boolean flag;
    public final Object payload;

    /**
     * Builds mode 2. Every mode except 1 runs the league branch.
     */
    public ConfirmClickListener(Object target, EditText input, boolean flag, Dialog dialog, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = input;
        this.flag = flag;
        this.payload = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 1:
                ClubScreen clubScreen = (ClubScreen) this.target;
                String verb = (String) this.value;
                JSONObject request = (JSONObject) this.payload;
                // verb is the action verb. It serves as the title prefix, the question and the
                // confirm button label.
                UiBuilder.showMessageDialog(clubScreen.activity, verb.concat(" entrada?"), verb + " o pedido de " + request.optString("name") + "?", verb, new JoinRequestDecision(clubScreen, request, this.flag), "Cancelar", null);
                return;
            default:
                LeagueScreen leagueScreen = (LeagueScreen) this.target;
                EditText input = (EditText) this.value;
                Dialog dialog = (Dialog) this.payload;
                String text = input.getText().toString().trim();
                boolean createLeague = this.flag;
                // Input shorter than two characters after trimming gets a hint instead of a
                // confirmation. The flag picks the hint: true means creating a league, false means
                // joining by invite code.
                if (text.length() < 2) {
                    leagueScreen.showMessage("Informe " + (createLeague ? "o nome da liga." : "o código do convite."));
                    return;
                }
                UiBuilder.showMessageDialog(leagueScreen.activity, createLeague ? "Criar liga?" : "Solicitar entrada?", createLeague ? "Criar a liga " + text + " com seu clube como fundador?" : "Solicitar a participação do seu clube na liga " + text + "?", "Confirmar", new DialogActionRunnable(2, leagueScreen, text, dialog, createLeague), "Cancelar", null);
                return;
        }
    }

    /**
     * Always mode 1. The flag is passed unchanged to JoinRequestDecision.
     */
    public ConfirmClickListener(ClubScreen clubScreen, String verb, JSONObject request, boolean flag) {
        this.mode = 1;
        this.target = clubScreen;
        this.value = verb;
        this.payload = request;
        this.flag = flag;
    }
}
