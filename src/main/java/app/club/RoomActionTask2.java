/*
 * Carries out one room action for the given room code, chosen by an integer. Codes 1 and 2 only
 * open confirmation dialogs, whose confirm button reruns this class with code 3 (close) or code 0
 * (renew). Code 0 posts a renewal with roomRentalAccepted set to 1. Code 3, and any other code
 * besides 0–2, posts an archive. Both posts complete through UiTask 14 holding the same dialog.
 */
package app.club;

import android.app.Dialog;

public final class RoomActionTask2 implements Runnable {
    public final int action;
    public final Dialog dialog;
    public final ClubScreen host;
    public final String roomCode;

    public RoomActionTask2(ClubScreen host, String roomCode, Dialog dialog, int action) {
        this.action = action;
        this.host = host;
        this.roomCode = roomCode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.host.postAction("/rooms/renew", ApiClient.jsonOf("code", this.roomCode, "roomRentalAccepted", 1), new UiTask(14, this.dialog));
                return;
            case 1:
                UiBuilder.showMessageDialog(this.host.activity, "Fechar mesa?", "Esta mesa deixará de receber jogadores.", "Fechar mesa", new RoomActionTask2(this.host, this.roomCode, this.dialog, 3), "Cancelar", null);
                return;
            case 2:
                // The dialog handed to the new task is the original room dialog, not this
                // confirmation, so the UiTask after the post receives that original dialog.
                UiBuilder.showMessageDialog(this.host.activity, "Renovar mesa?", "Usar 1 diamante da carteira do criador por mais 24 horas?", "Renovar", new RoomActionTask2(this.host, this.roomCode, this.dialog, 0), "Cancelar", null);
                return;
            default:
                this.host.postAction("/rooms/archive", ApiClient.jsonOf("code", this.roomCode), new UiTask(14, this.dialog));
                return;
        }
    }
}
