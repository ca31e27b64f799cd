/*
 * Loads the next page of a club's transfer history when its button is tapped. The two constructors
 * take the same values in a different order and set mode 0 or 1. Mode only changes the value
 * passed on to RemoveViewCallback, which handles the reply.
 */
package app.club;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONObject;

public final class TransferPageClickListener implements View.OnClickListener {
    public final JSONObject page;
    public final LinearLayout list;
    public final String memberId;
    public final Button button;
    public final ClubScreen screen;
    public final int mode;

    public TransferPageClickListener(ClubScreen screen, Button button, String memberId, JSONObject page, LinearLayout list) {
        this.mode = 0;
        this.screen = screen;
        this.button = button;
        this.memberId = memberId;
        this.page = page;
        this.list = list;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Disabled so that repeated taps do not send duplicate page requests.
                this.button.setEnabled(false);
                // A null memberId asks for the whole club. The cursor from the current page is
                // encoded so that its characters cannot break the query string.
                screen.api.fetch("/transfers?clubID=" + screen.clubId + (this.memberId == null ? "" : "&memberID=" + this.memberId) + "&before=" + Uri.encode(this.page.optString("nextCursor")), new RemoveViewCallback(this.screen, this.button, this.list, this.memberId, 0));
                return;
            default:
                this.button.setEnabled(false);
                String nextCursor = this.page.optString("nextCursor");
                screen.api.fetch("/transfers?clubID=" + screen.clubId + (this.memberId == null ? "" : "&memberID=" + this.memberId) + "&before=" + Uri.encode(nextCursor), new RemoveViewCallback(this.screen, this.button, this.list, this.memberId, 1));
                return;
        }
    }

    public TransferPageClickListener(ClubScreen screen, Button button, JSONObject page, String memberId, LinearLayout list) {
        this.mode = 1;
        this.screen = screen;
        this.button = button;
        this.page = page;
        this.memberId = memberId;
        this.list = list;
    }
}
