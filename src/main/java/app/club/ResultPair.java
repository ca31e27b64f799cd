package app.club;

/**
 * Immutable holder that pairs a key with its LowHighPair source.
 */
public final class ResultPair {
    public final String key;
    public final LowHighPair source;

    public ResultPair(LowHighPair lowHighPair, String str) {
        this.source = lowHighPair;
        this.key = str;
    }
}
