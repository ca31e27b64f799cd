package app.club;

/**
 * Immutable holder that pairs a LowHighPair tile with the side it is played on.
 */
public final class ResultPair {
    public final String side;
    public final LowHighPair tile;

    public ResultPair(LowHighPair tile, String side) {
        this.tile = tile;
        this.side = side;
    }
}
