/*
 * On click, switches the economy screen's tab and rebuilds it: mode 0 selects tab 3 and any other
 * mode selects tab 5. The tab is set before buildContent is called.
 */
package app.club;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
        public final int mode;

         public final EconomyScreen owner;

        public ModeClickListener(EconomyScreen screen, int mode) {
            this.mode = mode;
            this.owner = screen;
        }

        @Override
        public void onClick(View view) {switch (mode) {
            case 0:
                owner.selectedTab = 3;
                owner.buildContent();
                return;
            default:
                owner.selectedTab = 5;
                owner.buildContent();
                return;
        }}
    }
