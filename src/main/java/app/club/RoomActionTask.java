/*
 * Runnable for a room action chosen by kind. Kind 0 clears the table overlay and opens the room.
 * Kind 1 asks to confirm renewing the room through /rooms/renew, and any other kind asks to
 * confirm archiving it through /rooms/archive.
 */
package app.club;

public final class RoomActionTask implements Runnable {
    public final int kind;
    public final DominoTableView controller;
    public final String roomCode;

    public RoomActionTask(DominoTableView controller, String roomCode, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.roomCode = roomCode;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DominoTableView controller = this.controller;
                controller.clearOverlay();
                controller.listener.openTable(roomCode);
                return;
            case 1:
                // The renew body sends roomRentalAccepted as the number 1 next to the room code.
                this.controller.confirmAction("Renovar mesa?", "Usar 1 diamante da carteira do criador para acrescentar 24 horas ao prazo restante?", "Renovar", "/rooms/renew", ApiClient.jsonOf("code", roomCode, "roomRentalAccepted", 1));
                return;
            default:
                this.controller.confirmAction("Arquivar esta mesa?", "A mesa vazia sairá da lista do clube. O histórico será preservado.", "Arquivar mesa", "/rooms/archive", ApiClient.jsonOf("code", roomCode));
                return;
        }
    }
}
