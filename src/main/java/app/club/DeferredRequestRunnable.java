/*
 * A Runnable that defers one ClubScreen.postAction call with the stored path and payload, passing
 * a UiTask of kind 14 built from the stored dialog.
 */
package app.club;

import android.app.Dialog;

import org.json.JSONObject;

public final class DeferredRequestRunnable implements Runnable {
    public final int action;
    public final ClubScreen sender;
    public final String path;
    public final JSONObject payload;
    public final Dialog dialog;

    public DeferredRequestRunnable(ClubScreen sender, String path, JSONObject payload, Dialog dialog, int action) {
        this.action = action;
        this.sender = sender;
        this.path = path;
        this.payload = payload;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Every action value, 0 or any other, takes the same call.
        switch (action) {
            case 0:
                this.sender.postAction(this.path, this.payload, new UiTask(14, this.dialog));
                return;
            default:
                this.sender.postAction(this.path, this.payload, new UiTask(14, this.dialog));
        }
    }

}
