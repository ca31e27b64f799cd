/*
 * Handles clicks for three kinds of buttons chosen by action: a navigation tab, a mission row and
 * a shop item. For a mission, flag true claims it through /missions/claim, while false closes the
 * screen's current dialog before opening the mission's destination. Any action other than 0 or 1
 * equips or unequips a shop item.
 */
package app.club;

import android.app.Dialog;
import android.view.View;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class ClickAction2 implements View.OnClickListener {
	public final int action;
	public final Object target;
	public final Object extra;
	public final boolean flag;

	public ClickAction2(int action, Object target, Object extra, boolean flag) {
		this.action = action;
		this.target = target;
		this.flag = flag;
		this.extra = extra;
	}

	@Override
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
                // `target`, `extra` and `flag` mean different things for each `action`. For action
                // 0 they are the activity, a Runnable and the tab's selected flag: a selected home
                // tab does nothing on its own home screen.
                MainActivity activity = (MainActivity) this.target;
                if (!this.flag || (!"profile".equals(activity.screen) && !"clubs".equals(activity.screen) && !"world".equals(activity.screen))) ((Runnable) this.extra).run();
                return;
			case 1: {
		EconomyScreen economyScreen = (EconomyScreen) this.target;
		JSONObject mission = (JSONObject) this.extra;
		// The claim sends only the mission id.
		if (this.flag) {
			economyScreen.sendRequest("/missions/claim", ApiClient.jsonOf("id", mission.optString("id")), "Prestígio confirmado.");
		} else {
			Dialog dialog = economyScreen.currentDialog;
			if (dialog != null) {
				dialog.dismiss();
			}
			economyScreen.openDestination.accept(mission.optString("destination"));
		}
		return;
			}
			default: {
		EconomyScreen economyScreen = (EconomyScreen) this.target;
		String itemId = (String) this.extra;
		boolean equipped = this.flag;
		// An equipped item is unequipped with an empty body; otherwise its id is sent to equip it,
		// and no message text is passed in either case.
		economyScreen.sendRequest(equipped ? "/shop/unequip" : "/shop/equip", equipped ? ApiClient.jsonOf() : ApiClient.jsonOf("itemID", itemId), null);
		return;
			}
		}
	}
}
