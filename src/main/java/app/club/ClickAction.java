/*
 * Adapts a Runnable into a view click listener, so clicking the view runs the stored task on the
 * thread that delivers the click. The action code is kept public alongside the task.
 */
package app.club;

import android.view.View;

public final class ClickAction implements View.OnClickListener {
    public final int action;
    public final Runnable task;

    /**
     * Argument order is task then code, the reverse of the field order. The task must be non-null,
     * because onClick calls it with no check.
     */
    public ClickAction(Runnable task, int code) {
        this.action = code;
        this.task = task;
    }

    /**
     * Every code just runs the task.
     */
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.task.run();
                return;
            case 1:
                this.task.run();
                return;
            case 2:
                this.task.run();
                return;
            case 3:
                this.task.run();
                return;
            case 4:
                this.task.run();
                return;
            default:
                this.task.run();
        }
    }

}
