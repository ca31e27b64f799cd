/*
 * Connects the replay slider to its panel. User drags set the position and redraw, and touching
 * the slider stops playback. Programmatic progress changes are ignored, as is releasing the touch.
 */
package app.club;

import android.widget.SeekBar;

public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    public final ReplayPanel panel;

    public SeekListener(ReplayPanel panel) {
        this.panel = panel;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            this.panel.position = progress;
            this.panel.refresh();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        this.panel.stopPlayback();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
