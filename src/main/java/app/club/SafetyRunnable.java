/*
 * Continuation handed to dialogs and confirmation flows as a Runnable. The screen and account are
 * captured at creation, and the kind chosen by the caller picks the branch.
 */
package app.club;

import org.json.JSONObject;

/**
 * Every kind except 1 reloads security settings for the account. Kind 1 first confirms account
 * access, then continues as kind 3.
 */
public final class SafetyRunnable implements Runnable {
	public final AccountScreen owner;
	public final JSONObject account;
	public final int kind;

	public SafetyRunnable(AccountScreen owner, JSONObject account, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.account = account;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			owner.loadSecuritySettings(account);
			return;
		case 1: {
			AccountScreen screen = owner;
			// Kind 3 is passed as the follow-up, so the reload runs only if confirmAccountAccess
			// runs that runnable.
			screen.confirmAccountAccess(account, new SafetyRunnable(screen, account, 3));
			return;
		}
		case 2:
			owner.loadSecuritySettings(account);
			return;
		case 3:
			owner.loadSecuritySettings(account);
			return;
		case 4:
			owner.loadSecuritySettings(account);
			return;
		case 5:
			owner.loadSecuritySettings(account);
			return;
		default:
			owner.loadSecuritySettings(account);
			return;
		}
	}
}
