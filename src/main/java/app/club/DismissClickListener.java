/*
 * Closes its dialog when clicked. Every action value, including unknown ones, reaches the same
 * dismiss call, so the action number changes nothing about the behavior.
 */
package app.club;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog, int action) { this.action = action; this.dialog = dialog; }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
