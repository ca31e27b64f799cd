/*
 * Handles club operation results for the router's activity. Action 0 shows any message as a
 * pending-operation notice and always reloads clubs. Other actions either show the message as a
 * club notice or, when it is null, reload clubs, never both.
 */
package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class ResultHandler implements EventListener {
    public final int action;
    public final ActionRouter owner;

    public ResultHandler(ActionRouter router, int action) {
        this.action = action;
        this.owner = router;
    }

    public final void onEvent(String message, JSONObject data) {
        switch (this.action) {
            case 0:
                MainActivity activity = this.owner.activity;
                if (message != null) {
                    activity.notice("Operação pendente", message);
                }
                activity.loadClubs();
                return;
            default:
                activity = this.owner.activity;
                if (message != null) {
                    activity.notice("Clube", message);
                } else {
                    activity.loadClubs();
                }
        }
    }

}
