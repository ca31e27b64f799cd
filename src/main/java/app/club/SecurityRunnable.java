/*
 * Continuations for the account screen's security dialogs, chosen by kind: kind 0 unblocks the
 * member in the payload, kind 1 opens a form to turn off the authenticator, and other kinds
 * request authenticator setup. Kinds other than 0 first check the payload's recentLogin flag.
 * Without a recent login they close the first dialog in the chain and go through
 * confirmAccountAccess, which continues with a SafetyRunnable instead.
 */
package app.club;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galronor.app.MainActivity;

import app.dispatch.EmoteCallback;

import org.json.JSONObject;

public final class SecurityRunnable implements Runnable {
	public final AccountScreen owner;
	public final JSONObject payload;
	/**
	 * Only index 0 is read, and it must be non-null for every kind other than 0.
	 */
	public final Dialog[] dialogs;
	public final JSONObject account;
	public final int kind;

	public SecurityRunnable(
		AccountScreen owner,
		JSONObject payload,
		Dialog[] dialogs,
		JSONObject account,
		int kind) {
		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
		this.dialogs = dialogs;
		this.account = account;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			AccountScreen screen = owner;
			screen.api.sendSigned(
				"/safety/unblock",
				ApiClient.jsonOf("memberID", payload.optString("id")),
				new VerifyResponseCallback(screen, dialogs, account, 0));
			return;
		}
		case 1: {
			boolean recent = payload.optBoolean("recentLogin");
			AccountScreen screen = owner;
			Dialog[] chain = dialogs;
			JSONObject account = this.account;
			// A missing recentLogin counts as not recent, because optBoolean defaults to false.
			if (!recent) {
				chain[0].dismiss();
				screen.confirmAccountAccess(account, new SafetyRunnable(screen, account, 5));
				return;
			}
			Dialog current = chain[0];
			MainActivity activity = screen.activity;
			LinearLayout layout = UiBuilder.makeVerticalLayout(activity, 20);
			UiBuilder.addWithTopMargin(layout, UiBuilder.buildGuideHeader(
				activity,
				"PROTEÇÃO",
				"Desativar autenticador",
				"Use um código do autenticador ou um código de recuperação."), 0);
			final EditText code = AccountScreen.createInputField(activity, "Código de segurança", "", false);
			UiBuilder.addWithTopMargin(layout, code, 20);
			final Button action = UiBuilder.makeButton(activity, "Desativar autenticador", true);
			UiBuilder.addWithTopMargin(layout, action, 20);
			final Dialog dialog = UiBuilder.showContentDialog(activity, "Desativar autenticador", layout, true);
			if (dialog.getWindow() != null) {
				// FLAG_SECURE keeps the security code field out of screenshots and the recent-apps
				// preview.
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
			// The listener gets both the new form dialog and the earlier chain[0] dialog, together
			// with the code field and account.
			action.setOnClickListener(new DialogClickListener2(screen, action, code, dialog, current, account));
			return;
		}
		default: {
			boolean recent = payload.optBoolean("recentLogin");
			AccountScreen screen = owner;
			Dialog[] chain = dialogs;
			JSONObject account = this.account;
			if (!recent) {
				chain[0].dismiss();
				screen.confirmAccountAccess(account, new SafetyRunnable(screen, account, 4));
				return;
			}
			Dialog current = chain[0];
			// The request sends an empty body, and EmoteCallback in mode 9 handles the reply
			// against chain[0].
			screen.api.sendSigned(
				"/account/security/setup",
				ApiClient.jsonOf(),
				new EmoteCallback(screen, current, account, 9));
		}
		}
	}
}
