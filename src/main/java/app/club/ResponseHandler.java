/*
 * Handles two chat server replies by kind: kind 0 takes the current user's ID from a user lookup,
 * and any other kind finishes a message send. Both check that the chat is still open before
 * touching its views.
 */
package app.club;

import org.json.JSONObject;

/**
 * Trata respostas do servidor para o chat: dados do usuário e envio de mensagens.
 */
public final class ResponseHandler implements EventListener {
    public final int kind;
    public final ChatDialogController screen;

    public ResponseHandler(ChatDialogController screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public void onEvent(String error, JSONObject json) {
        switch (kind) {
            case 0 -> {
                ChatDialogController screen = this.screen;
                if (screen.isChatOpen() && json != null && json.optJSONObject("user") != null) {
                    screen.myPlayerId = json.optJSONObject("user").optString("id");
                    // In table mode, the render state is reset and the messages are redrawn now
                    // that myPlayerId is known.
                    if (screen.table) {
                        screen.lastRendered = "";
                        screen.renderMessages();
                    }
                }
            }
            default -> {
                ChatDialogController screen = this.screen;
                // This is cleared before the open check, so the sending flag resets even when the
                // chat has already closed.
                screen.sending = false;
                if (!screen.isChatOpen())
                    return;
                screen.sendButton.setEnabled(true);
                if (error != null)
                    UiBuilder.showInfoDialog(screen.activity, "Mensagem", error);
                else {
                    screen.messageInput.setText("");
                    screen.loadMessages(null);
                }
            }
        }
    }
}
