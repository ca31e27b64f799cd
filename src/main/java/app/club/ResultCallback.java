package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

/**
 * Sends each result to one of three MainActivity handlers by kind, and any kind other than 0 or 1
 * goes to b0. The handlers take data before error, the reverse of onEvent.
 */
public final class ResultCallback implements EventListener {
        public final int kind;
        public final MainActivity activity;
        public final int index;
        public final LobbyView lobby;

        public ResultCallback(MainActivity activity, int newValue, LobbyView lobby, int kind) {
            this.kind = kind;
            this.activity = activity;
            this.index = newValue;
            this.lobby = lobby;
        }

        @Override
        public void onEvent(String error, JSONObject data) {
            switch (kind) {
                case 0:
                    MainActivity.B0(activity, index, lobby, data, error);
                    return;
                case 1:
                    MainActivity.i0(activity, index, lobby, data, error);
                    return;
                default:
                    MainActivity.b0(activity, index, lobby, data, error);
                    return;
            }
        }
    }
