/*
 * Drives the step-back, step-forward and play/pause controls of a replay panel by writing its
 * position and playing fields directly, then redrawing. Both step buttons stop playback before
 * moving.
 */
package app.club;

import android.view.View;

public final class EditorButtonListener implements View.OnClickListener {
    public final int action;
    public final ReplayPanel replay;

    public EditorButtonListener(ReplayPanel replay, int action) { this.action = action; this.replay = replay; }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0:
                this.replay.stopPlayback();
                // Clamped at 0: a back step from position 0 stays at 0.
                this.replay.position = Math.max(0, this.replay.position - 1);
                this.replay.refresh();
                return;
            case 1:
                this.replay.stopPlayback();
                // The upper bound is the event count, so position ranges from 0 to length
                // inclusive; for example, 10 events allow positions 0 through 10.
                this.replay.position = Math.min(this.replay.events.length(), this.replay.position + 1);
                this.replay.refresh();
                return;
            default:
                // Any action other than 0 or 1 toggles playback. Starting posts the panel's tick
                // task on its handler.
                if (this.replay.playing) this.replay.stopPlayback(); else {
                    // Restart from the beginning when playback already reached the end.
                    if (this.replay.position >= this.replay.events.length()) this.replay.position = 0;
                    this.replay.playing = true;
                    this.replay.playButton.setText("Pausar");
                    this.replay.handler.post(this.replay.tickTask);
                }
        }
    }
}
