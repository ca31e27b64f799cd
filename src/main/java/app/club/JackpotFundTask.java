/*
 * Sends a confirmed jackpot funding request. run wraps the amount in request params and submits
 * them to the jackpot fund endpoint through the LeagueScreen. Handling of the reply goes to
 * DismissRefreshRunnable.
 */
package app.club;

import android.app.Dialog;

/**
 * Confirmed jackpot fund (built with kind 1): moves amount cents from the club reserve to the
 * jackpot, then DismissRefreshRunnable kind 2 closes the fund dialog and reloads the jackpot.
 */
public final class JackpotFundTask implements Runnable {
    public final int kind;
    public final LeagueScreen screen;
    public final long amount;
    public final Dialog dialog;

    public JackpotFundTask(LeagueScreen screen, long amount, Dialog dialog, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.amount = amount;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        LeagueScreen screen = this.screen;
        // run itself leaves the dialog open; the reply handler receives it so it can close it once
        // the server answers.
        screen.submit("/jackpot/fund", screen.buildParams("amount", this.amount), new DismissRefreshRunnable(screen, this.dialog, 2));
    }
}
