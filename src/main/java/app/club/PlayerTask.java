/*
 * Builds the seat-removal confirmation for a table. Actions 0 and 1 send the same
 * /rooms/remove-player body of code, seat and ban, differing only in the ban flag and the warning
 * text. The request is handed to the table's confirmAction along with the dialog texts. Fields are
 * stored as Object and cast back when run.
 */
package app.club;

/**
 * Actions 0 and 1 confirm freeing a player's seat, and 1 also bans.
 */
public final class PlayerTask implements Runnable {
    public final int action;
    /**
     * Holds a DominoTableView, cast back in run.
     */
    public final Object table;
    /**
     * Holds the player's display name, used only in the dialog message.
     */
    public final Object playerName;
    public final int seat;
    public final Object roomCode;

    public PlayerTask(DominoTableView table, String playerName, String roomCode, int seat, int action) {
        this.action = action;
        this.table = table;
        this.playerName = playerName;
        // The room code is sent as the "code" parameter.
        this.roomCode = roomCode;
        this.seat = seat;
    }

    public final void run() {
        switch (this.action) {
            case 0:
                DominoTableView table = (DominoTableView) this.table;
                String name = (String) this.playerName;
                // Alternating key/value pairs for jsonOf. Example: seat 2 gives a body with code,
                // seat 2 and ban false.
                Object[] params = new Object[6];
                params[0] = "code";
                params[1] = this.roomCode;
                params[2] = "seat";
                params[3] = Integer.valueOf(this.seat);
                params[4] = "ban";
                params[5] = Boolean.FALSE;
                StringBuilder message = new StringBuilder();
                message.append(name);
                message.append(" terá o lugar liberado ao final da mão, se houver uma em andamento.");
                table.confirmAction("Levantar jogador?", message.toString(), "Levantar", "/rooms/remove-player", ApiClient.jsonOf(params));
                return;
            case 1:
                DominoTableView banTable = (DominoTableView) this.table;
                String bannedName = (String) this.playerName;
                Object[] banParams = new Object[6];
                banParams[0] = "code";
                banParams[1] = this.roomCode;
                banParams[2] = "seat";
                banParams[3] = Integer.valueOf(this.seat);
                banParams[4] = "ban";
                // Only this flag and the message separate a ban from a plain removal, so both
                // paths must keep the same keys.
                banParams[5] = Boolean.TRUE;
                StringBuilder banMessage = new StringBuilder();
                banMessage.append(bannedName);
                banMessage.append(" terá o lugar liberado ao final da mão e não poderá voltar a esta mesa até ser desbloqueado.");
                banTable.confirmAction("Banir jogador desta mesa?", banMessage.toString(), "Banir da mesa", "/rooms/remove-player", ApiClient.jsonOf(banParams));
                return;
        }
    }

}
