/*
 * Handles chat button clicks. Mode 0 loads older messages starting from the controller's oldestId.
 * Any other mode sends the trimmed input as a signed request to the room or club message endpoint,
 * with a ResponseHandler for the reply.
 */
package app.club;

import android.view.View;

public final class SendClickListener implements View.OnClickListener {
        public final ChatDialogController controller;
        public final int mode;

        public SendClickListener( ChatDialogController controller, int mode) {
            this.mode = mode;
            this.controller = controller;
        }

        @Override
        public void onClick(View view) {
            switch (mode) {
                case 0 -> controller.loadMessages(controller.oldestId);
                default -> {
                    String message = controller.messageInput.getText().toString().trim();
                    // Blank input, or a send already in progress, is ignored; the sending flag and
                    // the disabled button both block duplicate sends.
                    if (message.isEmpty() || controller.sending) {
                        return;
                    }
                    controller.sending = true;
                    controller.sendButton.setEnabled(false);
                    // Table chat is keyed by "code" and club chat by "clubID"; both use
                    // controller.code as the value.
                    controller.api.sendSigned(
                            controller.table ? "/rooms/message" : "/clubs/message",
                            ApiClient.jsonOf(
                                    controller.table ? "code" : "clubID",
                                    controller.code,
                                    "text",
                                    message
                            ),
                            new ResponseHandler(controller, 1));
                }
            }
        }
    }
