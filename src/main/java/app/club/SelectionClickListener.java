/*
 * Click handler for the club screen's tab and filter buttons; it updates ClubScreen state, then
 * redraws, loads members or opens chat.
 */
package app.club;

import android.view.View;

import com.galronor.app.MainActivity;

/**
 * kind 0 switches to the tab given by `value`; any other kind sets the filter to `value`. The
 * ClubScreen is kept in `screen`.
 */
public final class SelectionClickListener implements View.OnClickListener {
    public final int kind;
    public final ClubScreen screen;
    public final int value;

    public SelectionClickListener(ClubScreen screen, int value, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            ClubScreen clubScreen = screen;
            // Tab 5 opens the club chat dialog and leaves tab and scroll unchanged.
            if (value == 5) {
                ChatDialogController.open(clubScreen.navigator.activity, clubScreen.navigator.activity.api, clubScreen.clubId, false);
                return;
            }
            clubScreen.tab = value;
            // The stored scroll state is dropped on every tab switch.
            clubScreen.scroll = null;
            // Values 1 to 3 load members; 0, negatives and 4 or more redraw directly.
            if (value <= 0 || value >= 4) {
                clubScreen.renderClub();
                return;
            } else {
                clubScreen.loadMembers();
                return;
            }
        }
        ClubScreen clubScreen = screen;
        // Changing the filter keeps the stored scroll state.
        clubScreen.filter = value;
        clubScreen.renderClub();
    }
}
