/*
 * An immutable pair of ints, low and high, with their sum, an equality check, and a JSON form
 * keyed "low" and "high".
 */
package app.club;

import org.json.JSONObject;

public final class LowHighPair {
    public final int low;
    public final int high;

    public LowHighPair(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public final int total() {
        return this.low + this.high;
    }

    public final boolean isDouble() {
        return this.low == this.high;
    }

    public final JSONObject toJson() {
        return ApiClient.jsonOf("low", this.low, "high", this.high);
    }
}
