package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

/**
 * Routes a reply to one of MainActivity's static handlers by index. Indexes 0 to 6 each have their
 * own handler. Any other index, negative ones included, goes to onDefaultReply.
 */
public final class ActivityCallback2 implements EventListener {
    public final int index;
    public final MainActivity activity;

    public ActivityCallback2(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onEvent(String error, JSONObject data) {
        switch (index) {
            case 0:
                MainActivity.onFirstReply(activity, error, data);
                return;
            case 1:
                MainActivity.onSecondReply(activity, error, data);
                return;
            case 2:
                MainActivity.onThirdReply(activity, error, data);
                return;
            case 3:
                MainActivity.onFourthReply(activity, error, data);
                return;
            case 4:
                MainActivity.onFifthReply(activity, error, data);
                return;
            case 5:
                MainActivity.onSixthReply(activity, error, data);
                return;
            case 6:
                MainActivity.onSeventhReply(activity, error, data);
                return;
            default:
                MainActivity.onDefaultReply(activity, error, data);
        }
    }
}
