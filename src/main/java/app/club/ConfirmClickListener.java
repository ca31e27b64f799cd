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
    public ConfirmClickListener(Object obj, EditText editText, boolean flag, Dialog dialog, int mode) {
        this.mode = mode;
        this.target = obj;
        this.value = editText;
        this.flag = flag;
        this.payload = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 1:
                ClubScreen clubScreen = (ClubScreen) this.target;
                String str = (String) this.value;
                JSONObject jSONObject = (JSONObject) this.payload;
                // str is the action verb. It serves as the title prefix, the question and the
                // confirm button label.
                UiBuilder.showMessageDialog(clubScreen.activity, str.concat(" entrada?"), str + " o pedido de " + jSONObject.optString("name") + "?", str, new JoinRequestDecision(clubScreen, jSONObject, this.flag), "Cancelar", null);
                return;
            default:
                LeagueScreen leagueScreen = (LeagueScreen) this.target;
                EditText editText2 = (EditText) this.value;
                Dialog dialog2 = (Dialog) this.payload;
                String trim = editText2.getText().toString().trim();
                int length = trim.length();
                boolean createLeague = this.flag;
                // Input shorter than two characters after trimming gets a hint instead of a
                // confirmation. The flag picks the hint: true means creating a league, false means
                // joining by invite code.
                if (length < 2) {
                    leagueScreen.showMessage("Informe " + (createLeague ? "o nome da liga." : "o código do convite."));
                    return;
                }
                UiBuilder.showMessageDialog(leagueScreen.activity, createLeague ? "Criar liga?" : "Solicitar entrada?", createLeague ? "Criar a liga " + trim + " com seu clube como fundador?" : "Solicitar a participação do seu clube na liga " + trim + "?", "Confirmar", new DialogActionRunnable(2, leagueScreen, trim, dialog2, createLeague), "Cancelar", null);
                return;
        }
    }

    /**
     * Always mode 1. The flag is passed unchanged to JoinRequestDecision.
     */
    public ConfirmClickListener(ClubScreen clubScreen, String str, JSONObject jSONObject, boolean flag) {
        this.mode = 1;
        this.target = clubScreen;
        this.value = str;
        this.payload = jSONObject;
        this.flag = flag;
    }
}
