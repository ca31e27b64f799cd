package app.club;

import android.view.View;

import com.galronor.app.MainActivity;

/**
 * The constructor stores the ClubScreen in `value` and the int in `screen`. kind 0 switches tab;
 * any other kind sets the filter.
 */
public final class SelectionClickListener implements View.OnClickListener {
    public final int kind;
    public final ClubScreen value;
    public final int screen;

    public SelectionClickListener(ClubScreen screen, int value, int kind) {
        this.kind = kind;
        this.value = screen;
        this.screen = value;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            ClubScreen clubScreen = value;
            // Tab 5 opens chat without changing the current tab.
            if (screen == 5) {
                ChatDialogController.open(clubScreen.navigator.activity, clubScreen.navigator.activity.api, clubScreen.clubId, false);
                return;
            }
            clubScreen.tab = screen;
            // Scroll is cleared so the new tab starts at the top.
            clubScreen.scroll = null;
            // Tabs 1–3 load members first; other tabs render directly.
            if (screen <= 0 || screen >= 4) {
                clubScreen.renderClub();
                return;
            } else {
                clubScreen.loadMembers();
                return;
            }
        }
        int value = screen;
        ClubScreen clubScreen = this.value;
        clubScreen.filter = value;
        clubScreen.renderClub();
    }
}
