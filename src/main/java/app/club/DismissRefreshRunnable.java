/*
 * Runnable that closes a dialog and then reloads data on a LeagueScreen. Kinds 0 and 1 reload the
 * league list, and any other kind reloads the jackpot.
 */
package app.club;

import android.app.Dialog;

public final class DismissRefreshRunnable implements Runnable {
    // 0 and 1: reload leagues, other: reload jackpot
    public final int kind;
    public final LeagueScreen screen;
    public final Dialog dialog;

    public DismissRefreshRunnable(LeagueScreen leagueScreen, Dialog dialog, int kind) {
        this.kind = kind;
        this.screen = leagueScreen;
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Cases 0 and 1 do identical work. Every branch dismisses the dialog before starting the
        // reload, so the dialog is already closed while the new data loads.
        switch (this.kind) {
            case 0: {
                LeagueScreen leagueScreen = this.screen;
                Dialog dialog = this.dialog;
                dialog.dismiss();
                leagueScreen.loadLeagues();
                break;
            }
            case 1: {
                LeagueScreen leagueScreen = this.screen;
                Dialog dialog = this.dialog;
                dialog.dismiss();
                leagueScreen.loadLeagues();
                break;
            }
            default: {
                LeagueScreen leagueScreen = this.screen;
                Dialog dialog = this.dialog;
                dialog.dismiss();
                leagueScreen.loadJackpot();
                break;
            }
        }
    }
}
