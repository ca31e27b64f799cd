/*
 * Comparator with two unrelated orders chosen by mode. Mode 0 expects JSONObject tables and any
 * other mode expects byte arrays; elements of the wrong type throw ClassCastException.
 */
package app.club;

import java.util.Comparator;

import org.json.JSONObject;

public final class OrderingComparator implements Comparator {
    public final int mode;

    public OrderingComparator(int mode) { this.mode = mode; }

    @Override
    public int compare(Object a, Object b) {
        switch (this.mode) {
            case 0:
                // Tables by entry or stake, then by name.
                JSONObject first = (JSONObject) a;
                JSONObject second = (JSONObject) b;
                // Each table's key is chosen on its own: a pointMode table compares its pointEntry
                // and any other compares its stake. So a point table with entry 50 sorts before a
                // stake table of 80. Missing keys read as 0 through optLong.
                int order = Long.compare(first.optLong(first.optBoolean("pointMode") ? "pointEntry" : "stake"), second.optLong(second.optBoolean("pointMode") ? "pointEntry" : "stake"));
                if (order == 0) order = first.optString("name").compareToIgnoreCase(second.optString("name"));
                return order;
            default:
                // Byte arrays by length, then byte by byte.
                byte[] bytesA = (byte[]) a;
                byte[] bytesB = (byte[]) b;
                // Shorter arrays sort first whatever their content. Bytes are signed, so 0x80
                // (-128) sorts before 0x01.
                if (bytesA.length != bytesB.length) return bytesA.length - bytesB.length;
                for (int index = 0; index < bytesA.length; index++) {
                    int diff = bytesA[index] - bytesB[index];
                    if (diff != 0) return diff;
                }
                return 0;
        }
    }
}
