/*
 * Stops background work tied to a dialog when it is dismissed. The action code picks the owner: 0
 * cancels a chat poll, 1 closes a PhotoUploader, 2 cancels a history refresh, and any other code
 * stops replay playback.
 */
package app.club;

import android.content.DialogInterface;

public final class DismissCleanupListener implements DialogInterface.OnDismissListener {
    public final int action;
    public final Object target;

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.action) {
            case 0:
                ChatDialogController chatDialogController = (ChatDialogController) this.target;
                chatDialogController.handler.removeCallbacks(chatDialogController.pollRunnable);
                return;
            case 1:
                PhotoUploader photoUploader = (PhotoUploader) this.target;
                // closed is set before shutdownNow, and imageBytes is cleared so a later cover
                // save sees no photo.
                photoUploader.closed = true;
                photoUploader.executor.shutdownNow();
                photoUploader.imageBytes = null;
                return;
            case 2:
                HistoryPanel historyPanel = (HistoryPanel) this.target;
                historyPanel.handler.removeCallbacks(historyPanel.refreshTask);
                return;
            default:
                ((ReplayPanel) this.target).stopPlayback();
                return;
        }
    }

    public DismissCleanupListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
