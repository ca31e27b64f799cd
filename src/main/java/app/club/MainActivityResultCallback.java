package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

/**
 * Routes a response to a MainActivity handler by kind. Kind 0 and anything above 9 go to
 * onSessionResponse. Handlers take response before error, the reverse of onEvent.
 */
public final class MainActivityResultCallback implements ResponseCallback {
	public final MainActivity activity;
	public final int arg;
	public final int kind;

	public MainActivityResultCallback(MainActivity activity, int arg, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.arg = arg;
	}

	@Override
	public void onEvent(String error, JSONObject response) {
		switch (kind) {
		case 1:
			MainActivity.onLoginResponse(activity, arg, response, error);
			return;
		case 2:
			MainActivity.onProfileResponse(activity, arg, response, error);
			return;
		case 3:
			MainActivity.onLobbyResponse(activity, arg, response, error);
			return;
		case 4:
			MainActivity.onClubResponse(activity, arg, response, error);
			return;
		case 5:
			MainActivity.onTableResponse(activity, arg, response, error);
			return;
		case 6:
			MainActivity.onJoinResponse(activity, arg, response, error);
			return;
		case 7:
			MainActivity.onLeagueResponse(activity, arg, response, error);
			return;
		case 8:
			MainActivity.onRankingResponse(activity, arg, response, error);
			return;
		case 9:
			MainActivity.onFriendsResponse(activity, arg, response, error);
			return;
		default:
			MainActivity.onSessionResponse(activity, arg, response, error);
			return;
		}
	}
}
