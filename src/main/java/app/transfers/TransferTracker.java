/*
 * Holds per-table memory for balance transfers: the keys already counted and the last room state,
 * plus a check of whether a seat kept the same occupant between two states.
 */
package app.transfers;

import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * What the table already counted (built with kind 25): the transfer keys it has seen and the last
 * room state it compared against.
 */
public final class TransferTracker {
    public final int kind;
    /**
     * Keeps insertion order, and a repeated key is not added twice.
     */
    public final LinkedHashSet<String> seenTransfers = new LinkedHashSet<>();
    public JSONObject lastState;

    public TransferTracker(int kind) {
        this.kind = kind;
    }

    /**
     * True when both seat entries exist and hold the same occupant, told apart by name and bot
     * flag as DominoTableView's seat keys are, so a balance change can be read between them.
     */
    public static boolean isSamePlayer(JSONObject before, JSONObject after) {
        // Missing names read as empty, so two unnamed entries with equal bot flags count as the
        // same player.
        return before != null && after != null
                && before.optString("name").equals(after.optString("name"))
                && before.optBoolean("bot") == after.optBoolean("bot");
    }
}
