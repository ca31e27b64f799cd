/*
 * Handles the reply to a request for more of one member's transfers: on error the button is
 * re-enabled and the message shown; on success the button is removed and the returned rows are
 * added to the list. Both kinds run identical code.
 */
package app.club;

import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONObject;

public final class RemoveViewCallback implements EventListener {
    public final ClubScreen screen;
    public final Button view;
    public final LinearLayout layout;
    public final String memberId;

    public final int kind;

    public RemoveViewCallback(ClubScreen screen, Button moreButton, LinearLayout list, String memberId, int kind) {
        this.kind = kind;
        this.screen = screen;
        view = moreButton;
        layout = list;
        this.memberId = memberId;
    }
    @Override
    public void onEvent(String error, JSONObject data) { switch (kind) {
        case 0 -> {
            ClubScreen screen = this.screen;
            // Replies arriving after close are dropped, leaving the views untouched.
            if (screen.closed) return;
             // Re-enabling allows a retry. On success the button is replaced by the rows loaded
             // for memberId.
             if (error != null) { view.setEnabled(true); screen.showMessage(error); }
             else { layout.removeView(view); screen.addTransferRows(memberId, data, layout); }
        }
        default -> {
            ClubScreen screen = this.screen;
            if (screen.closed) return;
             if (error != null) { view.setEnabled(true); screen.showMessage(error); }
             else { layout.removeView(view); screen.addTransferRows(memberId, data, layout); }
        }
    } }
}
