/*
 * Collects the IDs of sounds that SoundPool finished loading into the owner's loadedIds.
 */
package app.club;

import android.media.SoundPool;

// Registers only samples that loaded successfully.
public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final SoundManager owner;

    public SoundLoadListener(SoundManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onLoadComplete(SoundPool pool, int soundId, int status) {
        // Status 0 means success; failed loads are never added.
        if (status == 0) this.owner.loadedIds.add(soundId);
    }
}
