package app.club;

import android.view.View;

/**
 * Mode 0 treats the target as a HistoryPanel and any other mode as an EconomyScreen. A
 * mismatched target throws ClassCastException.
 */
public final class ValueClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int tab;

    public ValueClickListener(Object target, int tab, int mode) { this.mode = mode; this.target = target; this.tab = tab; }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                HistoryPanel panel = (HistoryPanel) this.target;
                // The tab is stored before the redraw so the redraw reads the new value.
                panel.tab = this.tab;
                panel.showHistory();
                break;
            default:
                EconomyScreen screen = (EconomyScreen) this.target;
                screen.selectedTab = this.tab;
                screen.buildContent();
                break;
        }
    }
}
