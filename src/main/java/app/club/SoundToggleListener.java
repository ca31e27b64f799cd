package app.club;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Keeps the "sound" preference and the sound controls in step with the switch.
 */
public final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SoundManager settings;
    public final Button soundButton;
    public final SeekBar soundSeek;

    public SoundToggleListener(SoundManager soundManager, SeekBar seekBar, Button button) {
        this.settings = soundManager;
        this.soundSeek = seekBar;
        this.soundButton = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // apply() saves asynchronously.
        settings.prefs.edit().putBoolean("sound", isChecked).apply();
        this.soundSeek.setEnabled(isChecked);
        this.soundButton.setEnabled(isChecked);
        // Turning sound off also stops sounds that are already playing.
        if (!isChecked) {
            this.settings.stopAllSounds();
        }
    }
}
