package app.tournament;

import com.galronor.app.MainActivity;

import app.club.LobbyView;

public final class DeferredTask implements Runnable {

	public final Object owner;
	public final Object payload;
	public final int code;
	public final int kind;

	public DeferredTask(Object owner, int code, Object payload, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.code = code;
		this.payload = payload;
	}

	@Override
	public final void run() {
		// Kind 0 needs a TournamentDialog owner whose service is a TaskListener. Any other kind
		// expects a MainActivity owner and a LobbyView payload.
		switch (this.kind) {
			case 0:
				((TaskListener) ((TournamentDialog) this.owner).service).onResult(this.code, this.payload);
				break;
			default:
				MainActivity.onLobbyResult((MainActivity) this.owner, this.code, (LobbyView) this.payload);
		}
	}
}
