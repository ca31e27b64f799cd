/*
 * Holds an amount in cents together with an integer index.
 */
package app.club;

public final class LongIntPair {

    public final long cents;
    public final int index;

    public LongIntPair(long cents, int index) {
        this.index = index;
        this.cents = cents;
    }
}
