/*
 * Action 0 fades a BalanceBadge to transparent over 200 ms and then runs action 1. Action 1 stops
 * the badge's pending reset and its animation, then detaches the badge from its parent.
 */
package app.club;

import android.view.ViewGroup;

public final class FadeOutRunnable implements Runnable {
    public final int action;
    public final BalanceBadge view;

    public FadeOutRunnable(BalanceBadge view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                this.view.animate().alpha(0.0F).setDuration(200L).withEndAction(new FadeOutRunnable(this.view, 1)).start();
                return;
            default:
                BalanceBadge badge = this.view;
                badge.removeCallbacks(badge.resetRunnable);
                badge.animate().cancel();
                // A badge whose parent is not a ViewGroup, or that has no parent, is left where it
                // is.
                if (badge.getParent() instanceof ViewGroup) {
                    ((ViewGroup)badge.getParent()).removeView(badge);
                }

        }
    }

}
