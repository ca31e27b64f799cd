/*
 * Two-step runnable for choosing a club as a league's energy source. The default action shows a
 * confirmation naming the club. Its confirm button runs a fresh instance with action 0, which
 * posts to /leagues/select-club.
 */
package app.club;

public final class LeagueSelect implements Runnable {
    public final int action;
    public final LeagueScreen owner;
    public final String leagueId;

    public LeagueSelect(LeagueScreen screen, String leagueId, int action) {
        this.action = action;
        this.owner = screen;
        this.leagueId = leagueId;
    }

    /**
     * The default action asks for confirmation first. Confirming runs action 0, which submits the
     * select-club request through submitOnce.
     */
    public final void run() {
        switch (this.action) {
            case 0:
                LeagueScreen screen = this.owner;
                // The request body holds only the league ID, and the follow-up runnable is
                // ScreenActionRunnable with code 1.
                screen.submit("/leagues/select-club", screen.buildParams("leagueID", this.leagueId), new ScreenActionRunnable(this.owner, 1));
                return;
            default:
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Usar a energia de ");
                stringBuilder.append(this.owner.club.optString("name"));
                stringBuilder.append(" nesta liga? Saia de mesas e filas antes de trocar.");
                // Cancel passes no runnable, so dismissing the dialog triggers nothing further.
                UiBuilder.showMessageDialog(this.owner.activity, "Selecionar origem?", stringBuilder.toString(), "Selecionar", new LeagueSelect(this.owner, this.leagueId, 0), "Cancelar", null);
                return;
        }
    }

}
