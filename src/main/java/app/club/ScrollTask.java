/*
 * Runnable that scrolls a ScrollView vertically to an offset fixed when the task is built; the
 * kind branches all do the same thing.
 */
package app.club;

import android.widget.ScrollView;

/**
 * Every kind scrolls directly.
 * Horizontal position is always 0.
 */
public final class ScrollTask implements Runnable {
    public final int kind;
    public final ScrollView scrollView;
    public final int scrollY;

    /**
     * scrollY is captured here, so a later run scrolls to this value whatever the content is by
     * then.
     */
    public ScrollTask(ScrollView scrollView, int scrollY, int kind) {
        this.kind = kind;
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }

    @Override
    public final void run() {
        ScrollView view = scrollView;
        int position = scrollY;
        switch (kind) {
            case 0:
                view.scrollTo(0, position);
                return;
            case 1:
                view.scrollTo(0, position);
                return;
            case 2:
            default:
                view.scrollTo(0, position);
                return;
        }
    }
}
