/*
 * Click handler for one option in the reaction picker; it posts a signed /rooms/emote request with
 * the room code, the emote and the target seat.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import app.dispatch.EmoteCallback;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class EmoteClickListener implements View.OnClickListener {
    public final LinearLayout button;
    public final boolean[] sending;
    public final ApiClient client;
    public final JSONObject room;
    public final String emote;
    public final int seat;
    public final MainActivity activity;
    public final Dialog[] dialogs;

    public EmoteClickListener(LinearLayout button, boolean[] sending, ApiClient client, JSONObject room, String emote, int seat,
                        MainActivity activity, Dialog[] dialogs) {
        this.button = button;
        this.sending = sending;
        this.client = client;
        this.room = room;
        this.emote = emote;
        this.seat = seat;
        this.activity = activity;
        this.dialogs = dialogs;
    }

    @Override public void onClick(View view) {
        // sending is one array shared by every option in the same picker, so a single tap blocks
        // them all; options disabled for cost or VIP do nothing.
        if (!button.isEnabled() || sending[0]) return;
        // Set before the request so a quick second tap stops at the check above; EmoteCallback
        // receives the same array.
        sending[0] = true;
        // "/rooms/emote" is under no exempt prefix, so sendSigned stores it as the pending command
        // and sets busy.
        client.sendSigned("/rooms/emote", ApiClient.jsonOf("code", room.optString("code"), "emote", emote, "targetSeat", seat),
                new EmoteCallback(sending, activity, dialogs, 11));
    }
}
