package app.club;

import org.json.JSONObject;

/**
 * Every kind except 1 reloads security settings with payload. Kind 1 first confirms account
 * access, then continues as kind 3.
 */
public final class SafetyRunnable implements Runnable {
	public final AccountScreen owner;
	public final JSONObject payload;
	public final int kind;

	public SafetyRunnable(AccountScreen owner, JSONObject payload, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			owner.loadSecuritySettings(payload);
			return;
		case 1: {
			AccountScreen screen = owner;
			screen.confirmAccountAccess(payload, new SafetyRunnable(screen, payload, 3));
			return;
		}
		case 2:
			owner.loadSecuritySettings(payload);
			return;
		case 3:
			owner.loadSecuritySettings(payload);
			return;
		case 4:
			owner.loadSecuritySettings(payload);
			return;
		case 5:
			owner.loadSecuritySettings(payload);
			return;
		default:
			owner.loadSecuritySettings(payload);
			return;
		}
	}
}
