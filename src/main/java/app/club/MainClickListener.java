package app.club;

import android.view.View;

import com.galronor.app.MainActivity;

/**
 * Routes a click to one of three MainActivity handlers by mode, passing extra along. Any mode
 * other than 0 and 1 goes to handleItemOption.
 */
public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;
    public final String extra;

    public MainClickListener(MainActivity mainActivity, String extra, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MainActivity.handleItemClick(this.activity, this.extra, view);
                return;
            case 1:
                MainActivity.handleItemAction(this.activity, this.extra, view);
                return;
            default:
                MainActivity.handleItemOption(this.activity, this.extra, view);
                return;
        }
    }
}
