package app.club;

import android.view.View;

/**
 * Mode 0 treats the target as a HistoryPanel and any other mode as an EconomyScreen. A
 * mismatched target throws ClassCastException.
 */
public final class ValueClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int value;

    public ValueClickListener(Object target, int value, int mode) { this.mode = mode; this.target = target; this.value = value; }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                HistoryPanel panel = (HistoryPanel) this.target;
                // The tab is stored before the redraw so the redraw reads the new value.
                panel.tab = this.value;
                panel.showHistory();
                break;
            default:
                EconomyScreen builder = (EconomyScreen) this.target;
                builder.selectedTab = this.value;
                builder.buildContent();
                break;
        }
    }
}
