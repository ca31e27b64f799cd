/*
 * Runs one table-menu command per action number against a table view. Some actions call the view
 * itself (table list, overlay clear, rebuild). Others go through its navigator, either as API
 * commands keyed by the room code or as requests for share, chat, settings and rules screens. Any
 * unknown action rebuilds the table.
 */
package app.club;

public final class RoomActionRunnable implements Runnable {
    public final int action;
    public final DominoTableView presenter;

    public RoomActionRunnable(DominoTableView presenter, int action) { this.action = action; this.presenter = presenter; }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                this.presenter.showTables();
                return;
            case 1:
                ClubNavigator navigator = this.presenter.listener;
                // The room code is read from the view's state when the runnable runs, not when it
                // is created. A missing code becomes an empty string through optString.
                navigator.command("/rooms/buy-in-limits", ApiClient.jsonOf("code", this.presenter.state.optString("code")));
                return;
            case 2:
                this.presenter.listener.command("/rooms/leave", ApiClient.jsonOf("code", this.presenter.state.optString("code")));
                return;
            case 3:
                DominoTableView presenter = this.presenter;
                presenter.listener.shareRoom(presenter.state.optString("code"), presenter.state.optString("clubID", ""));
                return;
            case 4:
                DominoTableView table = this.presenter;
                // The overlay is cleared before chat opens; action 8 only clears it.
                table.clearOverlay();
                table.listener.showChat(table.state.optString("code"));
                return;
            case 5:
                this.presenter.listener.showSettings();
                return;
            case 6:
                this.presenter.listener.showRules();
                return;
            case 7:
                this.presenter.listener.command("/rooms/top-up", ApiClient.jsonOf("code", this.presenter.state.optString("code")));
                return;
            case 8:
                this.presenter.clearOverlay();
                return;
            default:
                this.presenter.rebuildTable();
                return;
        }
    }
}
