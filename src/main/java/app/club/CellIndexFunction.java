/*
 * Maps a LowHighPair to the int low * 7 + high, so low 2 and high 3 give 17.
 */
package app.club;

import java.util.function.ToIntFunction;

public final class CellIndexFunction implements ToIntFunction<Object> {

    @Override
    public int applyAsInt(Object pair) {
        return ((LowHighPair) pair).low * 7 + ((LowHighPair) pair).high;
    }

}
