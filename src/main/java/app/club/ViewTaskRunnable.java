/*
 * Removes a transient label from the table's effect layer. Kind 0 fades the label out over 160 ms,
 * or at once when animators are disabled, then runs kind 1 as the end action. Any other kind
 * removes the view.
 */
package app.club;

import android.animation.ValueAnimator;
import android.widget.TextView;

public final class ViewTaskRunnable implements Runnable {
    public final int kind;
    public final DominoTableView controller;
    public final TextView view;

    public ViewTaskRunnable(DominoTableView controller, TextView view, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TextView label = view;
                label.animate().alpha(0).setDuration(ValueAnimator.areAnimatorsEnabled() ? 160 : 0)
                        .withEndAction(new ViewTaskRunnable(controller, label, 1)).start();
                return;
            default:
                // Reached from the fade's end action, so the label leaves the layer only after it
                // is fully transparent.
                controller.effectLayer.removeView(view);
                return;
        }
    }
}
