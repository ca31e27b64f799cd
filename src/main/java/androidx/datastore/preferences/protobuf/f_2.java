package androidx.datastore.preferences.protobuf;

import org.json.JSONObject;

/**
 * String concatenations shared by the screens: each helper returns its pieces joined in argument
 * order, numbers written in decimal.
 */
public final class f_2 {
    private f_2() {
    }

    /** "MÃOS 9   ·   VITÓRIAS 7" from (9, 7, "MÃOS ", "   ·   VITÓRIAS "). */
    public static String c(int first, int second, String prefix, String separator) {
        return prefix + first + separator + second;
    }

    /** "×3" from (3, "×"). */
    public static String d(int value, String prefix) {
        return prefix + value;
    }

    /** "+5 DIAMANTES" from (5, "+", " DIAMANTES"). */
    public static String e(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String f(String first, String second) {
        return first + second;
    }

    /** Appends both texts to the builder and returns the whole of it. */
    public static String i(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Appends the integer under key (0 when missing) and the suffix, and returns the whole text. */
    public static String j(JSONObject source, String key, StringBuilder builder, String suffix) {
        return builder.append(source.optInt(key)).append(suffix).toString();
    }

    public static String q(String first, String second) {
        return first + second;
    }
}
