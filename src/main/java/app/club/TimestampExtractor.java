/*
 * Maps a message JSONObject to its "at" value as a long, 0 when the key is missing.
 */
package app.club;

import java.util.function.ToLongFunction;

import org.json.JSONObject;

public final class TimestampExtractor implements ToLongFunction {

    @Override
    public final long applyAsLong(final Object message) {
        return ((JSONObject) message).optLong("at");
    }
}
