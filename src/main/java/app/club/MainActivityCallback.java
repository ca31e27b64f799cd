package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

/**
 * Passes the response unchanged, with the stored clubId and path, to the load handler for kind 0
 * and to the refresh handler for every other kind.
 */
public final class MainActivityCallback implements EventListener {
    public final int kind;
    public final MainActivity activity;
    public final int clubId;
    public final String path;

    public MainActivityCallback(MainActivity activity, int clubId, String path, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.clubId = clubId;
        this.path = path;
    }

    @Override
    public void onEvent(String error, JSONObject data) {
        switch (kind) {
            case 0:
        MainActivity.onLoadResult(
            activity,
            clubId,
            path,
            data,
            error
        );
        break;

            default:
        MainActivity.onRefreshResult(
            activity,
            clubId,
            path,
            data,
            error
        );
        break;
        }
    }
}
