/*
 * Runs one league-screen step per action number: reloading the jackpot or the leagues, opening the
 * league dialog in one of two modes, or building the jackpot top-up dialog. Action 1 is the reload
 * that LeagueActionRunnable passes as its completion step.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class ScreenActionRunnable implements Runnable {
    public final int action;
    public final LeagueScreen screen;

    public ScreenActionRunnable(LeagueScreen screen, int action) { this.action = action; this.screen = screen; }

    @Override
    public void run() {
        Dialog dialog;
        switch (action) {
            case 0:
                screen.loadJackpot();
                return;
            case 1:
                screen.loadLeagues();
                return;
            case 2:
                LeagueScreen leagueScreen = this.screen;
                Activity activity = leagueScreen.activity;
                // The body holds the amount field with the Continue button 18 units below it.
                LinearLayout body = UiBuilder.makeVerticalLayout(activity, 18);
                EditText amountInput = leagueScreen.createField("Quantidade de energia", true);
                UiBuilder.addWithTopMargin(body, amountInput, 0);
                View continueButton = UiBuilder.makeButton(activity, "Continuar", true);
                UiBuilder.addWithTopMargin(body, continueButton, 18);
                dialog = UiBuilder.showContentDialog(activity, "Abastecer jackpot", body, true);
                // The listener is attached only after showContentDialog returns, because
                // ActionClickListener2 receives that dialog instance.
                continueButton.setOnClickListener(new ActionClickListener2(leagueScreen, amountInput, dialog, 5));
                return;
            case 3:
                this.screen.showLeagueDialog(true);
                return;
            default:
                this.screen.showLeagueDialog(false);
                return;
        }
    }
}
