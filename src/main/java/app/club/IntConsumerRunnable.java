/*
 * Adapts an IntConsumer to a Runnable by mapping kind to the value passed: kind 0 sends 1, kind 1
 * sends 2, and any other kind sends 0. WalletHeaderView relies on this mapping for its VIP,
 * diamond and energy taps.
 */
package app.club;

import java.util.function.IntConsumer;

public final class IntConsumerRunnable implements Runnable {
    public final int kind;
    public final IntConsumer consumer;

    public IntConsumerRunnable(IntConsumer consumer, int kind) {
        this.kind = kind;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                consumer.accept(1);
                break;
            case 1:
                consumer.accept(2);
                break;
            default:
                consumer.accept(0);
                break;
        }

    }

}
