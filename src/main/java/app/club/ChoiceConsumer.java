/*
 * Takes a chosen value, closes the club screen and opens the table for that value through the
 * navigator's activity. Both kind branches do the same thing, so kind has no effect on the result.
 */
package app.club;

import com.galronor.app.MainActivity;

import java.util.function.Consumer;

public final class ChoiceConsumer implements Consumer {
    public final int kind;
    public final ClubScreen presenter;

    public ChoiceConsumer(ClubScreen presenter, int kind) { this.kind = kind; this.presenter = presenter; }

    @Override
    public void accept(Object value) {
        switch (this.kind) {
            case 0:
                // A value that is not a String throws ClassCastException here, before the screen
                // is closed.
                String route = (String) value;
                // The screen closes before the match's table opens.
                this.presenter.close();
                MainActivity activity = this.presenter.navigator.activity;
                activity.openTable(route);
                return;
            default:
                String destination = (String) value;
                this.presenter.close();
                MainActivity mainActivity = this.presenter.navigator.activity;
                mainActivity.openTable(destination);
                return;
        }
    }
}
