/*
 * Runnable for two view jobs picked by kind: 12 forces a measure and layout on a FloatLabelView at
 * its current bounds, and any other kind runs the table's timer tick, which reposts itself while
 * the table stays active.
 */
package app.tasks;

import android.view.View;

import app.club.DominoTableView;
import app.club.FloatLabelView;

/**
 * Periodic or one-shot view refresh, chosen by kind: 12 lays out a FloatLabelView's effect, 13 is
 * the table's timer tick.
 */
public final class Refresher implements Runnable {
    public final int kind;
    public final Object target;

    public Refresher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 12: {
                // An effect placed in a view overlay gets no layout pass of its own, so the Rive
                // view added on attach is measured and laid out here at the effect's current size.
                FloatLabelView effect = (FloatLabelView) this.target;
                // Without the Rive view there is nothing to lay out, so the run does nothing.
                if (effect.riveView == null) return;
                // EXACTLY specs pin the measure to the current width and height, so the layout
                // call below keeps the same bounds.
                effect.measure(View.MeasureSpec.makeMeasureSpec(effect.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(effect.getHeight(), View.MeasureSpec.EXACTLY));
                effect.layout(effect.getLeft(), effect.getTop(), effect.getRight(), effect.getBottom());
                return;
            }
            default: {
                // Kind 13: the turn timers count down once a second while the table is active and
                // on screen. setActive and attach post it again after a stop.
                DominoTableView table = (DominoTableView) this.target;
                table.updateTimers();
                // The same Runnable is reposted, so each tick schedules the next one; once the
                // table is inactive or detached, the chain ends.
                if (table.active && table.isAttachedToWindow()) table.postDelayed(this, 1000);
                return;
            }
        }
    }
}
