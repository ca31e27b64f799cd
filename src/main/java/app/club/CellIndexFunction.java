package app.club;

import java.util.function.ToIntFunction;

public final class CellIndexFunction implements ToIntFunction<Object> {

    @Override
    public int applyAsInt(Object v) {
        // Index in a 7-wide grid: low 2, high 5 gives 19. It is unique while both values stay
        // within 0 to 6.
        return ((LowHighPair) v).low * 7 + ((LowHighPair) v).high;
    }

}
