/*
 * Runs league-screen actions on one payload. Action 0 and unknown codes show settlement views,
 * while actions 1 and 2 form a two-step jackpot toggle.
 */
package app.club;

import org.json.JSONObject;

public final class RoomAction implements Runnable {
    public final int action;
    public final LeagueScreen screen;
    public final JSONObject payload;

    public RoomAction(LeagueScreen screen, JSONObject request, int code) {
        this.action = code;
        this.screen = screen;
        this.payload = request;
    }

    public final void run() {
        switch (this.action) {
            case 0:
                // Action 0 shows the payload's closing object, whereas the default branch shows
                // the payload itself.
                this.screen.showSettlement(this.payload.optJSONObject("closing"));
                return;
            case 1:
                LeagueScreen leagueScreen = this.screen;
                String title = "Alterar jackpot?";
                // The prompt reflects the current enabled flag, and confirming reuses the same
                // payload with action 2.
                String message = this.payload.optBoolean("enabled") ? "Desativar o jackpot deste clube?" : "Ativar o jackpot com o fundo disponível?";
                UiBuilder.showMessageDialog(leagueScreen.activity, title, message, "Confirmar", new RoomAction(this.screen, this.payload, 2), "Cancelar", null);
                return;
            case 2:
                String path = "/jackpot/configure";
                String key = "enabled";
                // Sends the inverse of the current flag, so enabled true sends enabled false. A
                // missing flag reads as false and so sends true.
                Object[] params = new Object[]{key, Boolean.valueOf(!this.payload.optBoolean(key))};
                LeagueScreen screen = this.screen;
                screen.submit(path, screen.buildParams(params), new ScreenActionRunnable(this.screen, 0));
                return;
            default:
                this.screen.showSettlement(this.payload);
                return;
        }
    }

}
