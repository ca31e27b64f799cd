package app.club;

/**
 * Codes 0 and 1 confirm freeing a player's seat, and 1 also bans.
 */
public final class PlayerTask implements Runnable {
    public final int action;
    public final Object target;
    public final Object arg;
    public final int seat;
    public final Object extra;

    public PlayerTask(DominoTableView dominoTableView, String name, String roundID, int seat, int code) {
        this.action = code;
        this.target = dominoTableView;
        this.arg = name;
        // The roundID argument is kept in extra and sent as the "code" parameter.
        this.extra = roundID;
        this.seat = seat;
    }

    public final void run() {
        switch (this.action) {
            case 0:
                DominoTableView dominoTableView = (DominoTableView) this.target;
                String name = (String) this.arg;
                Object[] params = new Object[6];
                params[0] = "code";
                params[1] = (String) this.extra;
                params[2] = "seat";
                params[3] = Integer.valueOf(this.seat);
                params[4] = "ban";
                // With ban false the seat is freed at the end of the hand, and the player may come
                // back.
                params[5] = Boolean.FALSE;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(name);
                stringBuilder.append(" terá o lugar liberado ao final da mão, se houver uma em andamento.");
                dominoTableView.confirmAction("Levantar jogador?", stringBuilder.toString(), "Levantar", "/rooms/remove-player", ApiClient.jsonOf(params));
                return;
            case 1:
                DominoTableView dominoTableView2 = (DominoTableView) this.target;
                String bannedName = (String) this.arg;
                Object[] banParams = new Object[6];
                banParams[0] = "code";
                banParams[1] = (String) this.extra;
                banParams[2] = "seat";
                banParams[3] = Integer.valueOf(this.seat);
                banParams[4] = "ban";
                // With ban true the player also stays out of this table until unbanned.
                banParams[5] = Boolean.TRUE;
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(bannedName);
                stringBuilder2.append(" terá o lugar liberado ao final da mão e não poderá voltar a esta mesa até ser desbloqueado.");
                dominoTableView2.confirmAction("Banir jogador desta mesa?", stringBuilder2.toString(), "Banir da mesa", "/rooms/remove-player", ApiClient.jsonOf(banParams));
                return;
        }
    }

}
