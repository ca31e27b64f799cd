package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

/**
 * onEvent always goes to handleResponse whatever the action is. The action only selects the
 * handler in dispatch.
 */
public final class ActivityCallback3 implements EventListener {
    public final int action;
    public final String text;
    public final MainActivity activity;

    public ActivityCallback3(MainActivity activity2, String str, int i) {
        this.action = i;
        this.activity = activity2;
        this.text = str;
    }

    @Override
    public void onEvent(String str, JSONObject json) {
        MainActivity.handleResponse(this.activity, this.text, json, str);
    }

    public void dispatch(JSONObject json) {
        switch (this.action) {
            case 0:
                MainActivity.handleResult(this.activity, this.text, json);
                return;
            case 1:
                MainActivity.processResult(this.activity, this.text, json);
                return;
            // Any code other than 0 or 1 goes to showResult.
            default:
                MainActivity.showResult(this.activity, this.text, json);
                return;
        }
    }
}
