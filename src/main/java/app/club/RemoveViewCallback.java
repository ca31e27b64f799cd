package app.club;

import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONObject;

public final class RemoveViewCallback implements EventListener {
    public final ClubScreen screen;
    public final Button view;
    public final LinearLayout layout;
    public final String key;

    public final int kind;

    /**
     * Both kinds currently behave identically.
     */
    public RemoveViewCallback(ClubScreen s, Button v, LinearLayout l, String k, int i) {
        kind = i;
        screen = s;
        view = v;
        layout = l;
        key = k;
    }
    @Override
    public void onEvent(String error, JSONObject data) { switch (kind) {
        case 0 -> {
            ClubScreen s = screen;
            // Responses that arrive after the screen closed are dropped.
            if (s.closed) return;
             // Re-enabling allows a retry. On success the button is replaced by the rows loaded
             // for key.
             if (error != null) { view.setEnabled(true); s.showMessage(error); }
             else { layout.removeView(view); s.addTransferRows(key, data, layout); }
        }
        default -> {
            ClubScreen s = screen;
            if (s.closed) return;
             if (error != null) { view.setEnabled(true); s.showMessage(error); }
             else { layout.removeView(view); s.addTransferRows(key, data, layout); }
        }
    } }
}
