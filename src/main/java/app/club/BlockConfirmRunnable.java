/*
 * Runs one of two steps of blocking a player, chosen by kind. Kind 0 asks the user to confirm
 * blocking the player named in the payload. Its confirm button runs a new instance with kind 1,
 * which sends the payload to the block endpoint.
 */
package app.club;

import android.app.Dialog;

import org.json.JSONObject;

public final class BlockConfirmRunnable implements Runnable {
	public final ChatDialogController owner;
	public final JSONObject payload;
	public final Dialog dialog;
	public final int kind;

	public BlockConfirmRunnable(ChatDialogController owner, JSONObject payload, Dialog dialog, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			ChatDialogController controller = owner;
			JSONObject subject = payload;
			UiBuilder.showMessageDialog(
					controller.activity,
					"Bloquear jogador?",
					"Bloquear "
							+ subject.optString("name")
							+ "? Você poderá desfazer em Perfil → Bloqueados.",
					"Bloquear",
					new BlockConfirmRunnable(controller, subject, dialog, 1),
					"Cancelar",
					null);
			return;
		}
		// Every kind other than 0 sends the block report and passes the held dialog along to
		// sendReport.
		default:
			owner.sendReport("/safety/block", payload, null, dialog);
			return;
		}
	}
}
