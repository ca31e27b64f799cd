/*
 * Navigation and action callbacks that a club screen calls. Only openTable and browseAllClubs have
 * defaults, and browseAllClubs goes back to the world view unless it is overridden.
 */
package app.club;

import org.json.JSONObject;

public interface ClubNavigator {
	void showNotice(String title, String message);
	void leave();
	void showRules();
	void showSettings();
	void showChat(String roomCode);
	void shareRoom(String code, String clubId);
	void showReactions(int seat);
	void showHistory(String tableId);
	void command(String command, JSONObject args);
	default void openTable(String tableId) {
	}
	default void browseAllClubs() {
		returnToWorld();
	}
	void returnToWorld();
}
