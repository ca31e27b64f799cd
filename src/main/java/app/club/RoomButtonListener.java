/*
 * Maps one click handler onto many table buttons by kind: queue, unqueue and start send the room
 * code as a command, buy and pass go through the table's own command sender, and the rest open or
 * close overlays such as menu, tables, results, history and chat.
 */
package app.club;

import android.view.View;

public final class RoomButtonListener implements View.OnClickListener {
    public final int kind;
    public final DominoTableView presenter;
    public RoomButtonListener(DominoTableView presenter, int kind) { this.kind = kind; this.presenter = presenter; }
    @Override
    public void onClick(View v) { switch (kind) {
        case 0 -> presenter.listener.command("/rooms/queue", ApiClient.jsonOf("code", presenter.state.optString("code")));
        case 1 -> presenter.listener.command("/rooms/start", ApiClient.jsonOf("code", presenter.state.optString("code")));
        case 2 -> presenter.clearOverlay();
        case 3 -> presenter.clearOverlay();
        case 4 -> presenter.showMenu();
        case 5 -> presenter.sendCommand("buy", ApiClient.jsonOf());
        case 6 -> presenter.sendCommand("pass", ApiClient.jsonOf());
        case 7 -> presenter.showTables();
        // Collapses the waitlist before showing results, while kind 12 toggles it.
        case 8 -> { presenter.waitlistExpanded = false; presenter.showResults(); }
        case 9 -> presenter.clearOverlay();
        case 10 -> presenter.listener.showHistory(presenter.state.optString("code"));
        case 11 -> { presenter.clearOverlay(); presenter.listener.showChat(presenter.state.optString("code")); }
        case 12 -> { presenter.waitlistExpanded = !presenter.waitlistExpanded; presenter.showResults(); }
        // Any kind above 12 unqueues, so an unexpected kind still sends a command.
        default -> presenter.listener.command("/rooms/unqueue", ApiClient.jsonOf("code", presenter.state.optString("code")));
    } }
}
