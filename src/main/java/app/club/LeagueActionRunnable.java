package app.club;

import android.app.Activity;

/**
 * Action 0 asks for confirmation, and confirming runs action 1, which submits. A true flag
 * archives the league and false leaves it.
 */
public final class LeagueActionRunnable implements Runnable {
    public final int action;
    public final LeagueScreen screen;
    public final boolean flag;
    public final String leagueId;

    public LeagueActionRunnable(LeagueScreen screen, boolean flag, String leagueId, int action) { this.action = action; this.screen = screen; this.flag = flag; this.leagueId = leagueId; }

    @Override
    public void run() {
        String endpoint;
        switch (action) {
            case 0:
                LeagueScreen screen1 = this.screen;
                Activity activity = screen1.activity;
                String str = this.flag ? "Encerrar liga?" : "Sair da liga?";
                String str2 = this.flag ? "Encerrar a participação de todos os clubes nesta liga?" : "Retirar seu clube desta liga?";
                Runnable late = new LeagueActionRunnable(screen1, this.flag, this.leagueId, 1);
                UiBuilder.showMessageDialog(activity, str, str2, this.flag ? "Encerrar" : "Sair", (Runnable) late, "Cancelar", (String) null);
                return;
            default:
                LeagueScreen screen3 = this.screen;
                if (this.flag) endpoint = "/leagues/archive"; else endpoint = "/leagues/leave";
                // After the submit, ScreenActionRunnable action 1 reloads the league list.
                this.screen.submit(endpoint, screen3.buildParams("leagueID", this.leagueId), new ScreenActionRunnable(this.screen, 1));
                return;
        }
    }
}
