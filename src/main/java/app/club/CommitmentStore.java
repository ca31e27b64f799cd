/*
 * Keeps commitment strings for unfinished games in a private preferences file, keyed by game code
 * and round and capped near 100 entries. parsePip separately checks that a value is a whole number
 * from 0 to 6.
 */
package app.club;

import android.content.Context;
import android.content.SharedPreferences;

import com.galronor.app.MainActivity;

import java.util.Locale;

import org.json.JSONObject;

public final class CommitmentStore {
    public final SharedPreferences prefs;

    public CommitmentStore(MainActivity context) {
        this.prefs = context.getSharedPreferences("galronor.native.commitments.v1", Context.MODE_PRIVATE);
    }

    /**
     * Accepts any Number whose double value is finite, whole and within 0..6. For example, 4 or
     * 4.0 gives 4, while 6.5, -1 or the string "4" throw IllegalArgumentException.
     */
    public static int parsePip(Object value) {
        if (value instanceof Number) {
            double number = ((Number)value).doubleValue();
            if (Double.isFinite(number) && number >= 0.0 && number <= 6.0 && number == Math.rint(number)) {
                return (int)number;
            } else {
                throw new IllegalArgumentException("Invalid pip");
            }
        } else {
            throw new IllegalArgumentException("Invalid pip");
        }
    }

    public final void saveCommitment(JSONObject response) {
        JSONObject game = response.optJSONObject("game");
        String commitment = response.optString("commitment");
        String roundID = game == null ? "" : game.optString("roundID");
        // A missing game leaves roundID empty, which fails the 36-character pattern, so nothing is
        // saved. The commitment must be exactly 64 lowercase hex characters.
        if (game != null && !game.optBoolean("finished") && commitment.matches("[a-f0-9]{64}") && roundID.matches("[a-fA-F0-9-]{36}")) {
            String key = response.optString("code") + ":" + roundID.toLowerCase(Locale.ROOT);
            // An existing key is never overwritten, so the first commitment stored for a round is
            // the one kept.
            if (!this.prefs.contains(key)) {
                SharedPreferences.Editor editor = this.prefs.edit();
                if (this.prefs.getAll().size() >= 100) {
                    // Drops the key that sorts first to keep the store bounded.
                    String oldKey = this.prefs.getAll().keySet().stream().sorted().findFirst().orElse(null);
                    if (oldKey != null) {
                        editor.remove(oldKey);
                    }
                }

                editor.putString(key, commitment).apply();
            }

        }
    }

}
