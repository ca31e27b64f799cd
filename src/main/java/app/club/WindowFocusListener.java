/*
 * Pauses and resumes periodic or animated work as the window gains or loses focus, with the owner
 * chosen by the action code. Codes 0 and 1 always remove the pending poll or refresh first, so
 * focus changes never stack duplicate callbacks. They then repost it 3 seconds later only if the
 * window is focused and the chat or history dialog is still showing. Code 2 starts the shimmer on
 * focus and stops its overlay on loss. Any other code stops replay playback when focus is lost.
 */
package app.club;

import android.view.ViewTreeObserver;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final int action;
    public final Object target;

    @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
    public final void onWindowFocusChanged(boolean hasFocus) {
        switch (this.action) {
            case 0:
                ChatDialogController chatDialogController = (ChatDialogController) this.target;
                chatDialogController.autoScroll = hasFocus;
                chatDialogController.handler.removeCallbacks(chatDialogController.pollRunnable);
                if (hasFocus && chatDialogController.isChatOpen()) {
                    chatDialogController.handler.postDelayed(chatDialogController.pollRunnable, 3000L);
                    return;
                }
                return;
            case 1:
                HistoryPanel historyPanel = (HistoryPanel) this.target;
                historyPanel.windowFocused = hasFocus;
                UiTask refreshTask = historyPanel.refreshTask;
                historyPanel.handler.removeCallbacks(refreshTask);
                if (hasFocus && historyPanel.historyDialog.isShowing()) {
                    historyPanel.handler.postDelayed(refreshTask, 3000L);
                    return;
                }
                return;
            case 2:
                ShimmerAttachListener shimmerAttachListener = (ShimmerAttachListener) this.target;
                if (hasFocus) {
                    shimmerAttachListener.start();
                    return;
                }
                ShimmerDrawable shimmerDrawable = shimmerAttachListener.overlay;
                // If the overlay does not exist yet, losing focus does nothing.
                if (shimmerDrawable != null) {
                    shimmerDrawable.stop();
                    return;
                }
                return;
            default:
                ReplayPanel replayPanel = (ReplayPanel) this.target;
                // Regaining focus does not restart the replay.
                if (!hasFocus) {
                    replayPanel.stopPlayback();
                }
                return;
        }
    }

    public WindowFocusListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
