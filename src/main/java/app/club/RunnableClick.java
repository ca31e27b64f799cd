/*
 * Click handler for dialog buttons: a tap always closes the dialog first and then runs the
 * optional action.
 */
package app.club;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog, then runs the action when there is one.
 */
public final class RunnableClick implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;
    public final Runnable action;

    public RunnableClick(Dialog dialog, int kind, Runnable action) {
        this.dialog = dialog;
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Because the dismiss comes first, any dialog the action opens appears after this one has
        // closed.
        this.dialog.dismiss();
        if (this.action != null) this.action.run();
    }
}
