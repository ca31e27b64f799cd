/*
 * When run, builds a new task for the ClubScreen owner and gives it to the callback. Kinds 2 and 5
 * produce DeferredTask kinds 2 and 1; the other kinds produce ClubActionRunnable2 with a per-kind
 * code.
 */
package app.club;

public final class DeferredRequest implements Runnable {
    public final ValueConsumer callback;
    public final ClubScreen owner;
    public final int kind;

    public DeferredRequest(ClubScreen owner, ValueConsumer callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Negative kinds and kinds above 6 all reach the default branch and yield
        // ClubActionRunnable2 kind 29.
        switch (kind) {
            case 0:
                callback.accept(new ClubActionRunnable2(owner, 7));
                return;
            case 1:
                callback.accept(new ClubActionRunnable2(owner, 0));
                return;
            case 2:
                callback.accept(new DeferredTask(owner, 2));
                return;
            case 3:
                callback.accept(new ClubActionRunnable2(owner, 13));
                return;
            case 4:
                callback.accept(new ClubActionRunnable2(owner, 28));
                return;
            case 5:
                callback.accept(new DeferredTask(owner, 1));
                return;
            case 6:
                callback.accept(new ClubActionRunnable2(owner, 6));
                return;
            default:
                callback.accept(new ClubActionRunnable2(owner, 29));
                return;
        }
    }
}
