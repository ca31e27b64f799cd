/*
 * Runs one match action for the RoomTimer's match and returns its result: kinds 0 and 2 pass for
 * the current player with true or false, 1 buys a tile for the current player, 4 buys for player
 * 0, and any other kind passes player 0 with false.
 */
package app.club;

public final class ToggleTask implements ActionGuard {
    public final int kind;
    public final RoomTimer host;

    public ToggleTask(RoomTimer host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public boolean run() {
        switch (kind) {
            case 0:
        return host.match.pass(host.match.currentPlayer, true);

            case 1:
        return host.match.buyTile(host.match.currentPlayer);

            case 2:
        return host.match.pass(host.match.currentPlayer, false);

            case 3:
        return host.match.pass(0, false);

            case 4:
        return host.match.buyTile(0);

            default:
        return host.match.pass(0, false);
        }
    }
}
