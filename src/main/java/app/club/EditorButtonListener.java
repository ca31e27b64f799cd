package app.club;

import android.view.View;

/**
 * Action 0 steps back, 1 steps forward, and any other code toggles playback. A manual step always
 * stops playback first.
 */
public final class EditorButtonListener implements View.OnClickListener {
    public final int action;
    public final ReplayPanel editor;

    public EditorButtonListener(ReplayPanel editor, int action) { this.action = action; this.editor = editor; }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0:
                this.editor.stopPlayback();
                ReplayPanel editor = this.editor;
                // Position stays within 0 to events.length(), and events.length() means past the
                // last event.
                editor.position = Math.max(0, editor.position - 1);
                this.editor.refresh();
                return;
            case 1:
                this.editor.stopPlayback();
                this.editor.position = Math.min(this.editor.events.length(), this.editor.position + 1);
                this.editor.refresh();
                return;
            default:
                if (this.editor.playing) this.editor.stopPlayback(); else {
                    // Restart from the beginning when playback already reached the end.
                    if (this.editor.position >= this.editor.events.length()) this.editor.position = 0;
                    this.editor.playing = true;
                    this.editor.playButton.setText("Pausar");
                    this.editor.handler.post(this.editor.tickTask);
                }
        }
    }
}
