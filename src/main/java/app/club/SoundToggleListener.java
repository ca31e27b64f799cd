/*
 * Stores the sound on or off choice, enables the volume slider and preview button only while sound
 * is on, and stops any playing sound when it is turned off.
 */
package app.club;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SoundManager soundManager;
    public final Button previewButton;
    public final SeekBar volumeBar;

    public SoundToggleListener(SoundManager soundManager, SeekBar volumeBar, Button previewButton) {
        this.soundManager = soundManager;
        this.volumeBar = volumeBar;
        this.previewButton = previewButton;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // apply() writes the preference in the background without blocking the UI thread.
        soundManager.prefs.edit().putBoolean("sound", isChecked).apply();
        this.volumeBar.setEnabled(isChecked);
        this.previewButton.setEnabled(isChecked);
        if (!isChecked) {
            this.soundManager.stopAllSounds();
        }
    }
}
