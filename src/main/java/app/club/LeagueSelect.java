package app.club;

public final class LeagueSelect implements Runnable {
    public final int action;
    public final LeagueScreen owner;
    public final String leagueId;

    public LeagueSelect(LeagueScreen screen, String identifier, int code) {
        this.action = code;
        this.owner = screen;
        this.leagueId = identifier;
    }

    /**
     * The default code asks for confirmation first. Confirming runs code 0, which submits the
     * select-club request through submitOnce.
     */
    public final void run() {
        switch (this.action) {
            case 0:
                String path = "/leagues/select-club";
                Object[] params = new Object[]{"leagueID", this.leagueId};
                LeagueScreen screen = this.owner;
                screen.submit(path, screen.buildParams(params), new ScreenActionRunnable(this.owner, 1));
                return;
            default:
                String title = "Selecionar origem?";
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Usar a energia de ");
                stringBuilder.append(this.owner.club.optString("name"));
                stringBuilder.append(" nesta liga? Saia de mesas e filas antes de trocar.");
                UiBuilder.showMessageDialog(this.owner.activity, title, stringBuilder.toString(), "Selecionar", new LeagueSelect(this.owner, this.leagueId, 0), "Cancelar", null);
                return;
        }
    }

}
