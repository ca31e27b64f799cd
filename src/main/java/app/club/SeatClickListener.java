/*
 * Seat-bound click handler for a table view. Action 0 asks the server to seat the player in this
 * seat, and action 1 opens results or reactions. Action 2 sends a play for the seat with side
 * "left", and any other action sends it with "right".
 */
package app.club;

import android.view.View;

public final class SeatClickListener implements View.OnClickListener {
    public final int action;
    public final DominoTableView presenter;
    public final int seat;

    public SeatClickListener(DominoTableView presenter, int seat, int action) { this.action = action; this.presenter = presenter; this.seat = seat; }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                ClubNavigator navigator = this.presenter.listener;
                navigator.command("/rooms/sit", ApiClient.jsonOf("code", this.presenter.state.optString("code"), "seat", this.seat));
                return;
            case 1:
                DominoTableView presenter = this.presenter;
                // An explicit JSON null and a missing mySeat both become -1, meaning not seated;
                // in that case any tap shows results.
                int currentSeat = presenter.state.isNull("mySeat") ? -1 : presenter.state.optInt("mySeat", -1);
                // Tapping another player's seat opens reactions; otherwise show own results.
                if (currentSeat < 0 || currentSeat == this.seat) presenter.showResults(); else presenter.listener.showReactions(this.seat);
                return;
            case 2:
                this.presenter.sendPlay(this.seat, "left");
                return;
            default:
                this.presenter.sendPlay(this.seat, "right");
                return;
        }
    }
}
