/*
 * Turns successive game-state snapshots into sound effects and haptics. The constructor loads
 * named raw resources into a four-stream SoundPool. onGameState compares each snapshot with the
 * one before and calls playEffect. playEffect applies the haptics, sound and volume settings, the
 * ringer mode and a 65 ms throttle per name. Sounds play only when ready is set and the sample id
 * is in loadedIds. playReaction maps reaction types to clips, and stopAllSounds stops the streams
 * that playEffect recorded.
 */
package app.club;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.galronor.app.MainActivity;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the game's sound effects and plays them, with haptics, in response to game state changes.
 */
public final class SoundManager {
    /**
     * Minimum gap in milliseconds between two plays requested under the same name.
     */
    static final int SOUND_MIN_INTERVAL_MS = 65;

    public final Context context;
    public final SharedPreferences prefs;
    public final SoundPool soundPool;
    /**
     * Maps resource name to SoundPool sample id; names with no raw resource are absent, so
     * playEffect skips them.
     */
    public final HashMap soundIds = new HashMap();
    public final HashSet loadedIds = new HashSet();
    public boolean ready;
    public final HashMap<String, Long> lastPlayTimes = new HashMap<>();
    /**
     * Stream ids returned by play, kept for stopAllSounds; the set is cleared once it holds more
     * than 64.
     */
    public final HashSet<Integer> streamIds = new HashSet<>();
    /**
     * Counter for rotating through the three tile clips.
     */
    public int tileIndex;

    /**
     * Previous snapshot, used as the baseline for the next comparison.
     */
    public JSONObject lastState;
    /**
     * Table code and deadline of the last turn warning, so each deadline warns only once.
     */
    public String lastWarningKey = "";

    public SoundManager(MainActivity activity) {
        context = activity.getApplicationContext();
        prefs = activity.getSharedPreferences("game-settings", Context.MODE_PRIVATE);

        soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();

        // Loading is asynchronous, so sounds requested before their load completes are skipped,
        // not queued.
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));

        String[] names = new String[]{"tap", "tile", "tile2", "tile3", "pass", "chips",
                "shuffle", "deal", "turn", "victory", "warning",
                "reaction_whoosh", "reaction_splash", "reaction_ghost", "reaction_smoke",
                "reaction_pumpkin", "reaction_pop", "reaction_clap", "reaction_laugh"};
        for (String name : names) {
            int resId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
            // getIdentifier returns 0 for a missing resource, which is then left out of soundIds.
            if (resId != 0) soundIds.put(name, soundPool.load(activity, resId, 1));
        }
    }

    /** Counts the positive transfers of a game, leaving out the rake. */
    public static int countTransfers(JSONObject game) {
        // A missing array counts as 0, and transfers with zero or negative cents are not counted.
        JSONArray transfers = game.optJSONArray("transfers");
        if (transfers == null) return 0;
        int count = 0;
        for (int i = 0; i < transfers.length(); i++) {
            JSONObject transfer = transfers.optJSONObject(i);
            if (transfer != null && transfer.optLong("cents") > 0 && !"rake".equals(transfer.optString("reason"))) count++;
        }
        return count;
    }

    /** Compares the new state with the previous one and plays the matching sounds. */
    public final void onGameState(JSONObject state, View anchor) {
        // Stored before any early return, so every call becomes the baseline for the next.
        JSONObject prev = lastState;
        lastState = state;
        JSONObject game = state.optJSONObject("game");
        String phase = state.optString("phase");

        // Warning once per deadline when my turn has 5 seconds or less left.
        if (ready && "playing".equals(phase) && game != null && !state.isNull("mySeat")) {
            int currentPlayer = game.optInt("currentPlayer", -1);
            int mySeat = state.optInt("mySeat", -2);
            if (currentPlayer == mySeat) {
                double deadline = state.optDouble("deadline");
                double serverTime = state.optDouble("serverTime");
                int remaining = (int) Math.ceil(deadline - serverTime);
                String key = state.optString("code") + ":" + state.optDouble("deadline");
                if (remaining > 0 && remaining <= 5 && !key.equals(lastWarningKey)) {
                    lastWarningKey = key;
                    playEffect("warning", anchor);
                }
            }
        }

        // Diffs need a previous snapshot with the same table code; a change of code only resets
        // the baseline.
        if (!ready || prev == null) return;
        String lastCode = prev.optString("code");
        String code = state.optString("code");
        if (!lastCode.equals(code)) return;

        JSONObject pastGame = prev.optJSONObject("game");
        String lastRoundKey = pastGame != null ? pastGame.optString("roundID") : "";
        String roundKey = game != null ? game.optString("roundID") : "";
        String lastPhase = prev.optString("phase");
        boolean sameRound = lastRoundKey.equals(roundKey);

        // A new round ID, or entering the dealing phase, plays only the shuffle (when now dealing)
        // and skips the per-move sounds.
        if (!sameRound || (!"dealing".equals(lastPhase) && "dealing".equals(phase))) {
            // A new round or a fresh deal.
            if ("dealing".equals(phase)) playEffect("shuffle", anchor);
            return;
        }

        // Empty roundIDs on both sides count as the same round, so this stops the diff when there
        // is no round.
        if (game == null || pastGame == null || roundKey.isEmpty()) return;

        if ("dealing".equals(lastPhase) && "playing".equals(phase)) {
            playEffect("deal", anchor);
        }
        int lastBoardLen = 0;
        JSONArray lastBoard = pastGame.optJSONArray("board");
        if (lastBoard != null) lastBoardLen = lastBoard.length();
        JSONArray curBoardArr = game.optJSONArray("board");
        int curBoardLen = curBoardArr != null ? curBoardArr.length() : 0;
        // A longer board plays one tile sound, however many tiles were added.
        if (curBoardLen > lastBoardLen) {
            playEffect("tile", anchor);
        }
        int lastTransfers = countTransfers(pastGame);
        int curTransfers = countTransfers(game);
        if (curTransfers > lastTransfers) {
            playEffect("chips", anchor);
        }
        boolean lastFinished = pastGame.optBoolean("finished");
        boolean roundFinished = game.optBoolean("finished");
        // Victory ends the checks, so no pass or turn sound plays on the update that finishes the
        // round.
        if (!lastFinished && roundFinished) {
            playEffect("victory", anchor);
            return;
        }
        if ("playing".equals(phase)) {
            boolean turnAdvanced = game.optInt("turnNumber") > pastGame.optInt("turnNumber");
            // A turn change with no new tile counts as a pass.
            if (turnAdvanced && curBoardLen == lastBoardLen) {
                playEffect("pass", anchor);
            }
            if (!state.isNull("mySeat")) {
                int mySeat = state.optInt("mySeat", -2);
                int currentPlayer = game.optInt("currentPlayer", -1);
                if (currentPlayer == mySeat) {
                    // The turn sound plays when play reaches my seat: after a turn advance, on
                    // entering the playing phase, or when the current player changed.
                    boolean needTurnSound = turnAdvanced || !"playing".equals(lastPhase)
                            || pastGame.optInt("currentPlayer", -1) != currentPlayer;
                    if (needTurnSound) playEffect("turn", anchor);
                }
            }
        }
    }

    /**
     * Plays haptics and the named sound if enabled in the settings, the ringer is in normal
     * mode and the same sound was not played within the last 65 ms.
     */
    public final void playEffect(String name, View anchor) {
        // Haptics come before the sound setting check, so they still fire with sound off; only
        // tile, turn and warning have haptics.
        if (!ready) return;
        SharedPreferences p = prefs;

        if (anchor != null && p.getBoolean("haptics", true)) {
            if ("tile".equals(name)) {
                anchor.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            } else if ("turn".equals(name)) {
                anchor.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
            } else if ("warning".equals(name)) {
                anchor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        }
        if (!p.getBoolean("sound", true)) return;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes suppress the sound but not the haptics above.
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        // Stored as a percentage, default 55, giving volume 0.55.
        int volPercent = p.getInt("volume", 55);
        float volume = volPercent / 100f;
        // "tile" cycles through three clips
        String resolved = "tile".equals(name)
                ? (new String[]{"tile", "tile2", "tile3"})[(tileIndex++) % 3] : name;
        // tileIndex has already advanced even if the checks below skip playback; calls 0, 1, 2 and
        // 3 pick tile, tile2, tile3 and tile.
        Integer id = (Integer) soundIds.get(resolved);

        long now = SystemClock.elapsedRealtime();
        if (volume <= 0f || id == null || !loadedIds.contains(id)) return;
        // The throttle is keyed by the requested name, so the three tile clips share one 65 ms
        // window.
        Long lastTime = lastPlayTimes.getOrDefault(name, 0L);
        if (now - lastTime < SOUND_MIN_INTERVAL_MS) return;
        lastPlayTimes.put(name, now);
        // Priority 1, no loop, normal rate; play returns 0 on failure, and that value is not
        // recorded.
        int stream = soundPool.play(id, volume, volume, 1, 0, 1f);
        if (stream != 0) streamIds.add(Integer.valueOf(stream));
        if (streamIds.size() > 64) streamIds.clear();
    }

    /** Plays the sound that belongs to a reaction. */
    public final void playReaction(String reaction, ReactionView anchor) {
        // Water, ghost, smoke, pumpkin, clap and laugh have their own clips, and every other
        // reaction uses the pop sound.
        if ("vip_water".equals(reaction)) playEffect("reaction_splash", anchor);
        else if ("vip_ghost".equals(reaction)) playEffect("reaction_ghost", anchor);
        else if ("vip_smoke".equals(reaction)) playEffect("reaction_smoke", anchor);
        else if ("vip_pumpkin".equals(reaction)) playEffect("reaction_pumpkin", anchor);
        else if ("clap".equals(reaction)) playEffect("reaction_clap", anchor);
        else if ("laugh".equals(reaction)) playEffect("reaction_laugh", anchor);
        else playEffect("reaction_pop", anchor);
    }

    /** Stops every stream that is still playing. */
    public final void stopAllSounds() {
        // Only streams recorded since the set was last cleared are stopped.
        for (int streamId : streamIds) soundPool.stop(streamId);
        streamIds.clear();
    }
}
