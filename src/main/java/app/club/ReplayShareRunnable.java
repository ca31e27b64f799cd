/*
 * Action 0 posts a signed share request with the panel's room code and this round id, and
 * ReplayCallback in mode 1 handles the response. Any other action shows the proof view for the
 * round.
 */
package app.club;

public final class ReplayShareRunnable implements Runnable {
    public final int action;
    public final HistoryPanel host;
    public final String roundId;

    public ReplayShareRunnable(HistoryPanel host, String roundId, int action) { this.action = action; this.host = host; this.roundId = roundId; }

    @Override
    public void run() {
        switch (action) {
            case 0:
                HistoryPanel panel = this.host;
                panel.api.sendSigned("/replays/share", ApiClient.jsonOf("code", panel.roomCode, "roundID", this.roundId), new ReplayCallback(panel, 1));
                return;
            default:
                this.host.showProof(0, this.roundId, null);
                return;
        }
    }
}
