package app.club;

import org.json.JSONObject;

public interface ClubNavigator {
	void showNotice(String text, String action);
	void leave();
	void showRules();
	void showSettings();
	void showChat(String sender);
	void shareRoom(String code, String text);
	void showReactions(int scoreA);
	void showHistory(String tableId);
	void command(String command, JSONObject args);
	/**
	 * With no table support, opening a table does nothing.
	 */
	default void openTable(String tableId) {
	}
	default void browseAllClubs() {
		returnToWorld();
	}
	void returnToWorld();
}
