package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class ResultHandler implements EventListener {
    public final int action;
    public final ActionRouter owner;

    public ResultHandler(ActionRouter router, int code) {
        this.action = code;
        this.owner = router;
    }

    /**
     * Code 0 shows the message under "Operação pendente" and always refreshes. Other codes show it
     * under "Clube" and refresh only when there is no message.
     */
    public final void onEvent(String message, JSONObject data) {
        switch (this.action) {
            case 0:
                MainActivity activity = this.owner.activity;
                if (message != null) {
                    MainActivity.showMessage(activity, "Operação pendente", message);
                }
                MainActivity.refreshState(activity);
                return;
            default:
                activity = this.owner.activity;
                if (message != null) {
                    MainActivity.showMessage(activity, "Clube", message);
                } else {
                    MainActivity.refreshState(activity);
                }
        }
    }

}
