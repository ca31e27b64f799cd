/*
 * Mirrors the seek bar into a percentage label and stores the value under "volume" in the
 * SoundManager preferences, stopping all sounds when it reaches 0.
 */
package app.club;

import android.widget.SeekBar;
import android.widget.TextView;

public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView label;
    public final SoundManager soundManager;

    public VolumeSeekListener(TextView label, SoundManager soundManager) {
        this.label = label;
        this.soundManager = soundManager;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        this.label.setText("Volume dos efeitos: " + value + "%");
        this.soundManager.prefs.edit().putInt("volume", value).apply();
        if (value == 0) {
            this.soundManager.stopAllSounds();
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
